package com.belvivio.android.factory;

import android.os.Parcelable;

/**
 * Interface that represent the payment params.
 */
public interface PMPaymentParams extends Parcelable {

	/**
	 * return the currency of this payment.
	 * 
	 * @return currency
	 */
	String getCurrency();

	/**
	 * return the the total amount of the payment in cents.
	 * 
	 * @return amount.
	 */
	int getAmount();
}
