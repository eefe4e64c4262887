package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level bridge response wrapping a single transaction, built either from JSON or from a
 * Parcel.
 */
public class BridgeMain implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		/**
		 * {@inheritDoc}
		 */
		public final Object createFromParcel(final Parcel parcel) {
			return new BridgeMain(parcel);
		}
	
		/**
		 * {@inheritDoc}
		 */
		public final Object[] newArray(final int size) {
			return new BridgeMain[size];
		}
	}
	
	private BridgeTransaction transaction;
	
	private BridgeMain(){}
	
	/**
	 * Instantiate a BridgeMain from a Parcel.
	 * @param in
	 *            parcel that evolved in this object.
	 */
	private BridgeMain(final Parcel in) {
		// Uses the nested class's loader so its CREATOR resolves; yields null if null was written.
		transaction = in.readParcelable(BridgeTransaction.class.getClassLoader());
	}
	
	/**
	 * Parse json and return the BridgeMain object
	 * @param jsonString String json format
	 * @return BridgeMain
	 */
	public static BridgeMain fromJson(String jsonString) 
			throws JSONException {
		BridgeMain object = new BridgeMain();
		JSONObject json = new JSONObject(jsonString);
		boolean fieldFound = false; 
		// isNull is true both for a missing key and for JSON null, so either case leaves
		// transaction null.
		if (!json.isNull("transaction") ){
			fieldFound = true;
			object.transaction = BridgeTransaction.fromJson(json.get("transaction").toString());
		} 
		// An object without a non-null "transaction" key is rejected rather than returned empty.
		if (!fieldFound) {
			throw new JSONException("Cannot parse BridgeMain, no matching fields found ");
		}
		return object;
	}
	
	
	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<BridgeMain> CREATOR = new Creator();
	
	/**
	 * Getter.
	 * @return the transaction
	 */
	public final BridgeTransaction getTransaction() {
		return transaction;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null transaction is written as a null marker, which readParcelable reads back as null.
		dest.writeParcelable(transaction, 0);
	}

}
