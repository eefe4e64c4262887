package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A offer as returned by the API, built only through fromJson or from a parcel.
 */
public class Offer extends Entity {

    private Offer() {
    }

    /*
    * Converts JSON to a Offer; throws when none of the known keys is set.
    */
    public static Offer fromJson(final String data) throws JSONException {
        Offer object = new Offer();
        if (!object.readJson(data)) {
            throw new JSONException("Cannot parse Offer, no matching fields found ");
        }
        return object;
    }

    /*
    * Converts a JSON array to a fixed-size collection of Offer objects.
    */
    public static Collection<Offer> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        Offer[] ret = new Offer[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Offer.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            Offer object = new Offer();
            object.readParcel(in);
            return object;
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
