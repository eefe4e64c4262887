package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifiers of a bridge transaction, shortId and uniqueId, each optional.
 */
public class BridgeIdentification implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		/**
		 * {@inheritDoc}
		 */
		public final Object createFromParcel(final Parcel parcel) {
			return new BridgeIdentification(parcel);
		}
	
		/**
		 * {@inheritDoc}
		 */
		public final Object[] newArray(final int size) {
			return new BridgeIdentification[size];
		}
	}
	
	private BridgeIdentification(){}
	
	/**
	 * Instantiate a BridgeIdentification from a Parcel.
	 * @param in
	 *            parcel that evolved in this object.
	 */
	private BridgeIdentification(final Parcel in) {
		// Reads shortId then uniqueId; the order must match writeToParcel.
		shortId = in.readString();
		uniqueId = in.readString();
	}
	
	/**
	 * shortId.
	 */
	private String shortId;
	
	/**
	 * uniqueId.
	 */
	private String uniqueId;
	
	
	/**
	 * Parse json and return the BridgeIdentification object
	 * @param jsonString String json format
	 * @return BridgeIdentification
	 */
	public static BridgeIdentification fromJson(String jsonString) 
			throws JSONException {
		BridgeIdentification object = new BridgeIdentification();
		JSONObject json = new JSONObject(jsonString);
		boolean fieldFound = false; 
		// A key that is missing or JSON null leaves its field null.
		if (!json.isNull("shortId") ){
			fieldFound = true;
			object.shortId = json.getString("shortId");
		} 
		if (!json.isNull("uniqueId") ){
			fieldFound = true;
			object.uniqueId = json.getString("uniqueId");
		} 
		// At least one of the two ids is required; {} throws JSONException.
		if (!fieldFound) {
			throw new JSONException("Cannot parse BridgeIdentification, no matching fields found ");
		}
		return object;
	}
	
	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<BridgeIdentification> CREATOR = new Creator();
	
	/**
	 * Getter.
	 * @return the uniqueId
	 */
	public final String getUniqueId() {
		// Null when uniqueId was missing or null in the JSON.
		return uniqueId;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shortId);
		dest.writeString(uniqueId);
	}

}
