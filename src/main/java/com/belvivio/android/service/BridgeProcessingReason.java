/*
 * Code and message of a processing reason, read from JSON by parse or from a Parcel through
 * BridgeProcessingReasonCreator. parse keeps each of the two keys that is present and non-null and
 * throws JSONException when neither is. The Parcel constructor reads code then message, the same
 * order writeToParcel writes.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessingReason implements Parcelable {

    private String code;
    private String message;

    public static final Creator<BridgeProcessingReason> CREATOR = new BridgeProcessingReasonCreator();

    private BridgeProcessingReason() {
    }

    BridgeProcessingReason(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public static BridgeProcessingReason parse(final String inData) throws JSONException {
        BridgeProcessingReason buffer = new BridgeProcessingReason();
        JSONObject data = new JSONObject(inData);
        // For example, {"message":"x"} parses with code left null, while {} or {"code":null}
        // throws, because isNull is true for both a missing key and a JSON null.
        boolean somethingFound = false;
        if (!data.isNull("code")) {
            buffer.code = data.getString("code");
            somethingFound = true;
        }
        if (!data.isNull("message")) {
            buffer.message = data.getString("message");
            somethingFound = true;
        }
        if (!somethingFound) {
            throw new JSONException("Cannot parse BridgeProcessingReason, no matching fields found ");
        }
        return buffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }
}
