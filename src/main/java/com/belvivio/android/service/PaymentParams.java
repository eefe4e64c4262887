package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.factory.PMPaymentParams;

/**
 * The payment params handed to the service.
 */
public final class PaymentParams implements
		Parcelable, PMPaymentParams {

	/**
	 * Creator for Parcelable implementation.
	 * 
	 */
	static final class Creator implements Parcelable.Creator {
	
		@Override
		public final Object createFromParcel(final Parcel parcel) {
			return new PaymentParams(parcel);
		}
	
		@Override
		public final Object[] newArray(final int size) {
			return new PaymentParams[size];
		}
	}


	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<PaymentParams> CREATOR = new Creator();

	/**
	 * Currency of the current payment.
	 */
	private String currency;

	/**
	 * Amount in cents of the current payment.
	 */
	private int amount;
	
	/**
	 * Description of the current payment.
	 */
	private String description;

	/**
	 * Construct with a currency; amount is 100 and description null.
	 * 
	 * @param pCurrency
	 *            currency.
	 */
	public PaymentParams(final String pCurrency) {
		// This constructor fixes the amount at 100 cents and leaves the description null; no
		// public constructor sets either.
		this.currency = pCurrency;
		this.amount = 100;
		this.description = (String) null;
	}

	/**
	 * Construct Params from a parcel.
	 * @param in
	 *            inputparcel.
	 */
	private PaymentParams(final Parcel in) {
		// Order currency, amount, description; must match writeToParcel.
		this.currency = in.readString();
		this.amount = in.readInt();
		this.description = in.readString();
	}

	/**
	 * Getter for currency.
	 * 
	 * @return the currency.
	 */
	@Override
	public final String getCurrency() {
		return currency;
	}
	
	/**
	 * Getter for amount.
	 * 
	 * @return the amount in cents.
	 */
	@Override
	public final int getAmount() {
		return amount;
	}
	
	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Writer for Parcelable.
	 * @param arg0 out parcel.
	 * @param arg1 flags.
	 */
	public final void writeToParcel(final Parcel arg0, final int arg1) {
		arg0.writeString(currency);
		arg0.writeInt(amount);
		// The description is parcelled even though no getter exposes it.
		arg0.writeString(description);
	}
}
