package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redirect parameters read from the keys PaReq, TermUrl, MD and response_url; any subset may be
 * present.
 */
public class BridgeProcessingRedirectParams implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		/**
		 * {@inheritDoc}
		 */
		public final Object createFromParcel(final Parcel parcel) {
			return new BridgeProcessingRedirectParams(parcel);
		}
	
		/**
		 * {@inheritDoc}
		 */
		public final Object[] newArray(final int size) {
			return new BridgeProcessingRedirectParams[size];
		}
	}
	
	/**
	 * PAReq parameter.
	 */
	private String paReq;
	
	/**
	 * Term url parameter
	 */
	private String termUrl;
	
	/**
	 * Md parameter
	 */
	private String md;
	
	/**
	 * Response url parameter
	 */
	private String responseUrl;
	
	private BridgeProcessingRedirectParams(){}
	
	/**
	 * Instantiate a BridgeProcessingRedirectParams from a Parcel.
	 * @param in
	 *            parcel that evolved in this object.
	 */
	private BridgeProcessingRedirectParams(final Parcel in) {
		// Order must match writeToParcel: paReq, termUrl, md, responseUrl.
		paReq = in.readString();
		termUrl = in.readString();
		md = in.readString();
		responseUrl = in.readString();
	}
	
	/**
	 * Parse json and return the BridgeProcessingRedirectParams object
	 * @param jsonString String json format
	 * @return BridgeProcessingRedirectParams
	 */
	public static BridgeProcessingRedirectParams fromJson(String jsonString) 
			throws JSONException {
		BridgeProcessingRedirectParams object = new BridgeProcessingRedirectParams();
		JSONObject json = new JSONObject(jsonString);
		boolean fieldFound = false; 
		// Keys are case sensitive and mixed in style: "PaReq", "TermUrl" and "MD" are capitalised,
		// "response_url" is snake case. A missing or null key leaves its field null.
		if (!json.isNull("PaReq")) {
			fieldFound = true;
			object.paReq = json.getString("PaReq");
		} 
		if (!json.isNull("TermUrl")) {
			fieldFound = true;
			object.termUrl = json.getString("TermUrl");
		} 
		if (!json.isNull("MD")) {
			fieldFound = true;
			object.md = json.getString("MD");
		} 
		if (!json.isNull("response_url")) {
			fieldFound = true;
			object.responseUrl = json.getString("response_url");
		} 
		// At least one key is required. For example {"MD":"x"} parses with the other three fields
		// null, while {} throws.
		if (!fieldFound) {
			throw new JSONException("Cannot parse BridgeProcessingRedirectParams, no matching fields found ");
		}
		return object;
	}
	
	
	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<BridgeProcessingRedirectParams> CREATOR = new Creator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor.
		dest.writeString(paReq);
		dest.writeString(termUrl);
		dest.writeString(md);
		dest.writeString(responseUrl);
	}
	
}
