/*
 * Holds the processing block of a bridge response, built either from JSON by parse or from a
 * Parcel through BridgeProcessingCreator. parse reads each known key that is present and non-null,
 * hands nested objects to their own parse or fromJson methods, and rejects an object that has none
 * of these keys. writeToParcel and the Parcel constructor must keep the same field order.
 * AbstractPaymentTask reads getResult and getReturnValue.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessing implements Parcelable {

    private String code;
    private BridgeProcessingReason reason;
    private String result;
    private BridgeProcessingReturn returnValue;
    private BridgeProcessingRedirect redirect;
    private BridgeIdentification identification;
    private String timestamp;

    public static final Creator<BridgeProcessing> CREATOR = new BridgeProcessingCreator();

    /**
     * Only parse creates instances this way, and fields it does not set stay null.
     */
    private BridgeProcessing() {
    }

    /**
     * Reads in the same order writeToParcel writes: code, reason, result, return value, redirect,
     * identification, timestamp; changing one side alone would misread the parcel.
     */
    BridgeProcessing(Parcel in) {
        code = in.readString();
        reason = in.readParcelable(BridgeProcessingReason.class.getClassLoader());
        result = in.readString();
        returnValue = in.readParcelable(BridgeProcessingReturn.class.getClassLoader());
        redirect = in.readParcelable(BridgeProcessingRedirect.class.getClassLoader());
        identification = in.readParcelable(BridgeIdentification.class.getClassLoader());
        timestamp = in.readString();
    }

    public static BridgeProcessing parse(final String inData) throws JSONException {
        BridgeProcessing buffer = new BridgeProcessing();
        JSONObject data = new JSONObject(inData);
        // Becomes true on any recognised key. For example, {} or {"foo":1} ends in JSONException,
        // while {"result":"ACK"} alone is accepted with every other field null.
        boolean somethingFound = false;
        if (!data.isNull("code")) {
            buffer.code = data.getString("code");
            somethingFound = true;
        }
        if (!data.isNull("reason")) {
            // The nested value is turned back into a string and parsed again, so a nested object
            // without any of its own fields makes this whole parse fail.
            buffer.reason = BridgeProcessingReason.parse(data.get("reason").toString());
            somethingFound = true;
        }
        if (!data.isNull("result")) {
            buffer.result = data.getString("result");
            somethingFound = true;
        }
        if (!data.isNull("return")) {
            buffer.returnValue = BridgeProcessingReturn.parse(data.get("return").toString());
            somethingFound = true;
        }
        if (!data.isNull("redirect")) {
            buffer.redirect = BridgeProcessingRedirect.parse(data.get("redirect").toString());
            somethingFound = true;
        }
        if (!data.isNull("identification")) {
            buffer.identification = BridgeIdentification.fromJson(data.get("identification").toString());
            somethingFound = true;
        }
        if (!data.isNull("timestamp")) {
            buffer.timestamp = data.getString("timestamp");
            somethingFound = true;
        }
        if (!somethingFound) {
            throw new JSONException("Cannot parse BridgeProcessing, no matching fields found ");
        }
        return buffer;
    }

    public final String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        // Nested parcelables are written with flags 0, and a null field is written as null and
        // read back as null.
        dest.writeParcelable(reason, 0);
        dest.writeString(result);
        dest.writeParcelable(returnValue, 0);
        dest.writeParcelable(redirect, 0);
        dest.writeParcelable(identification, 0);
        dest.writeString(timestamp);
    }

    public final BridgeProcessingReturn getReturnValue() {
        return returnValue;
    }

}
