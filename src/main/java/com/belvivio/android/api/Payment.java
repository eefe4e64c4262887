package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A payment as returned by the API, built only through fromJson or from a parcel.
 */
public class Payment extends Entity {

    private Payment() {
    }

    /*
    * Converts JSON to a Payment; throws when none of the known keys is set.
    */
    public static Payment fromJson(final String data) throws JSONException {
        Payment object = new Payment();
        if (!object.readJson(data)) {
            throw new JSONException("Cannot parse Payment, no matching fields found ");
        }
        return object;
    }

    /*
    * Converts a JSON array to a fixed-size collection of Payment objects.
    */
    public static Collection<Payment> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        Payment[] ret = new Payment[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Payment.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            Payment object = new Payment();
            object.readParcel(in);
            return object;
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
