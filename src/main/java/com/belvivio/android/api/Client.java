package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A client as returned by the API, built only through fromJson or from a parcel.
 */
public class Client extends Entity {

    private Client() {
    }

    /*
    * Converts JSON to a Client; throws when none of the known keys is set.
    */
    public static Client fromJson(final String data) throws JSONException {
        Client object = new Client();
        if (!object.readJson(data)) {
            throw new JSONException("Cannot parse Client, no matching fields found ");
        }
        return object;
    }

    /*
    * Converts a JSON array to a fixed-size collection of Client objects.
    */
    public static Collection<Client> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        Client[] ret = new Client[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Client.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            Client object = new Client();
            object.readParcel(in);
            return object;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
