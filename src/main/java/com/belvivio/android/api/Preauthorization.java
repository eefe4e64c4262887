package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A preauthorization as returned by the API, built only through fromJson or from a parcel.
 */
public class Preauthorization extends Entity {

    private Preauthorization() {
    }

    /*
    * Converts JSON to a Preauthorization; throws when none of the known keys is set.
    */
    public static Preauthorization fromJson(final String data) throws JSONException {
        Preauthorization object = new Preauthorization();
        if (!object.readJson(data)) {
            throw new JSONException("Cannot parse Preauthorization, no matching fields found ");
        }
        return object;
    }

    /*
    * Converts a JSON array to a fixed-size collection of Preauthorization objects.
    */
    public static Collection<Preauthorization> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        Preauthorization[] ret = new Preauthorization[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Preauthorization.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    public static final Parcelable.Creator<Preauthorization> CREATOR = new Parcelable.Creator<Preauthorization>() {
        @Override
        public Preauthorization createFromParcel(Parcel in) {
            Preauthorization object = new Preauthorization();
            object.readParcel(in);
            return object;
        }

        @Override
        public Preauthorization[] newArray(int size) {
            return new Preauthorization[size];
        }
    };
}
