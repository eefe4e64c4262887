package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment part of a bridge transaction, holding only a code string.
 */
public class BridgePayment implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		/**
		 * {@inheritDoc}
		 */
		public final Object createFromParcel(final Parcel parcel) {
			return new BridgePayment(parcel);
		}
	
		/**
		 * {@inheritDoc}
		 */
		public final Object[] newArray(final int size) {
			return new BridgePayment[size];
		}
	}
	
	private BridgePayment(){}
	
	/**
	 * Instantiate a BridgePayment from a Parcel.
	 * @param in
	 *            parcel that evolved in this object.
	 */
	private BridgePayment(final Parcel in) {
		// A single string; must match writeToParcel.
		code = in.readString();
	}
	
	private String code;
	
	/**
	 * Parse json and return the BridgePayment object
	 * @param jsonString String json format
	 * @return BridgePayment
	 */
	public static BridgePayment fromJson(String jsonString) 
			throws JSONException {
		BridgePayment object = new BridgePayment();
		JSONObject json = new JSONObject(jsonString);
		boolean fieldFound = false; 
		// "code" is the only key read, so it is effectively required. If it is missing or JSON
		// null, parsing throws JSONException.
		if (!json.isNull("code") ){
			fieldFound = true;
			object.code = json.getString("code");
		} 
		if (!fieldFound) {
			throw new JSONException("Cannot parse BridgePayment, no matching fields found ");
		}
		return object;
	}
	
	
	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<BridgePayment> CREATOR = new Creator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The only field, so parcel and constructor stay in step.
		dest.writeString(code);
	}
}
