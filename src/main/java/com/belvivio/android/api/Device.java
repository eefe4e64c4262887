package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A device as returned by the API, built only through fromJson or from a parcel.
 */
public class Device extends Entity {

    private Device() {
    }

    /*
    * Converts JSON to a Device; throws when none of the known keys is set.
    */
    public static Device fromJson(final String data) throws JSONException {
        Device object = new Device();
        if (!object.readJson(data)) {
            throw new JSONException("Cannot parse Device, no matching fields found ");
        }
        return object;
    }

    /*
    * Converts a JSON array to a fixed-size collection of Device objects.
    */
    public static Collection<Device> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        Device[] ret = new Device[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Device.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            Device object = new Device();
            object.readParcel(in);
            return object;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
