/*
 * Holds a transaction record built either from a JSON string or from an Android Parcel. fromJson
 * reads each of six keys that is present and non-null, copying strings directly and handing nested
 * objects, as JSON text, to their own types' parsers. The parcel constructor and writeToParcel
 * move the same six fields in the same order: three strings, then three nested parcelables.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeTransaction implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		/**
		 * {@inheritDoc}
		 */
		public final Object createFromParcel(final Parcel parcel) {
			return new BridgeTransaction(parcel);
		}
	
		/**
		 * {@inheritDoc}
		 */
		public final Object[] newArray(final int size) {
			return new BridgeTransaction[size];
		}
	}
	
	
	private BridgeTransaction(){}
	
	/**
	 * Instantiate a BridgeTransaction from a Parcel.
	 * @param in
	 *            parcel that evolved in this object.
	 */
	private BridgeTransaction(final Parcel in) {
		// Read order must match writeToParcel exactly; swapping any two reads shifts every later
		// field.
		mode = in.readString();
		channel = in.readString();
		response = in.readString();
		// Each nested object is read with its own class's loader so its CREATOR can be found.
		payment = in.readParcelable(BridgePayment.class.getClassLoader());
		processing = in.readParcelable(BridgeProcessing.class.getClassLoader());
		identification = in.readParcelable(BridgeIdentification.class.getClassLoader());
	}
	
	/**
	 * mode.
	 */
	private String mode;
	
	/**
	 * channel
	 */
	private String channel;
	
	/**
	 * response
	 */
	private String response;
	
	/**
	 * payment object
	 */
	private BridgePayment payment;
	
	/**
	 * processing object
	 */
	private BridgeProcessing processing;
	
	/**
	 * identification object
	 */
	private BridgeIdentification identification;
	
	
	/**
	 * Parse json and return the BridgeTransaction object
	 * @param jsonString String json format
	 * @return BridgeTransaction
	 */
	public static BridgeTransaction fromJson(String jsonString) 
			throws JSONException {
		BridgeTransaction object = new BridgeTransaction();
		JSONObject json = new JSONObject(jsonString);
		// Set by any matched key, so "{}" or an object with only unrelated keys ends in the
		// exception below instead of an all-null object.
		boolean fieldFound = false; 
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the field null.
		if (!json.isNull("mode") ){
			fieldFound = true;
			object.mode = json.getString("mode");
		} 
		if (!json.isNull("channel") ){
			fieldFound = true;
			object.channel = json.getString("channel");
		} 
		if (!json.isNull("response") ){
			fieldFound = true;
			object.response = json.getString("response");
		} 
		if (!json.isNull("payment") ){
			fieldFound = true;
			// The nested value is turned back into JSON text and reparsed; BridgePayment.fromJson
			// throws when "code" is absent, and that failure aborts this whole parse.
			object.payment = BridgePayment.fromJson(json.get("payment").toString());
		} 
		if (!json.isNull("processing") ){
			fieldFound = true;
			object.processing = BridgeProcessing.parse(json.get("processing").toString());
		} 
		if (!json.isNull("identification") ){
			fieldFound = true;
			object.identification = BridgeIdentification.fromJson(json.get("identification").toString());
		} 
		if (!fieldFound) {
			throw new JSONException("Cannot parse BridgeTransaction, no matching fields found ");
		}
		return object;
	}
	
	
	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<BridgeTransaction> CREATOR = new Creator();

	/**
	 * Getter.
	 * @return the processing
	 */
	public final BridgeProcessing getProcessing() {
		return processing;
	}

	/**
	 * @return the identification
	 */
	public final BridgeIdentification getIdentification() {
		return identification;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mode);
		dest.writeString(channel);
		dest.writeString(response);
		// A null nested object is written as null and read back as null by the parcel constructor.
		dest.writeParcelable(payment, 0);
		dest.writeParcelable(processing, 0);
		dest.writeParcelable(identification, 0);
	}

}
