/*
 * Receives a tokenization result, meaning token, card number and expiry, or an error.
 */
package com.cyridor.app.payment.payu;

public interface PayuTokenListener {
	void onTokenized(String cardToken, String cardNumber, String expiryDate);

	void onError(Exception ex);
}
