/*
 * Redirect part of a processing block: a URL and a nested parameters object, read from JSON by
 * parse or from a Parcel through BridgeProcessingRedirectCreator. parse sets whichever of
 * parameters and url is present and non-null and throws JSONException when neither is. Nested
 * parameters are passed on as a JSON string to BridgeProcessingRedirectParams.fromJson.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProcessingRedirect implements Parcelable {

    private BridgeProcessingRedirectParams parameters;
    private String url;

    public static final Creator<BridgeProcessingRedirect> CREATOR = new BridgeProcessingRedirectCreator();

    private BridgeProcessingRedirect() {
    }

    /**
     * Reads parameters then url, the order writeToParcel writes; changing one side alone would
     * misread the parcel.
     */
    BridgeProcessingRedirect(Parcel in) {
        parameters = in.readParcelable(BridgeProcessingRedirectParams.class.getClassLoader());
        url = in.readString();
    }

    public static BridgeProcessingRedirect parse(final String inData) throws JSONException {
        BridgeProcessingRedirect buffer = new BridgeProcessingRedirect();
        JSONObject data = new JSONObject(inData);
        boolean somethingFound = false;
        if (!data.isNull("parameters")) {
            buffer.parameters = BridgeProcessingRedirectParams.fromJson(data.get("parameters").toString());
            somethingFound = true;
        }
        if (!data.isNull("url")) {
            buffer.url = data.getString("url");
            somethingFound = true;
        }
        if (!somethingFound) {
            throw new JSONException("Cannot parse BridgeProcessingRedirect, no matching fields found ");
        }
        return buffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(parameters, 0);
        dest.writeString(url);
    }

}
