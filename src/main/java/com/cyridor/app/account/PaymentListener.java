/*
 * Callback that PaymentMethodManager invokes with each PaymentEvent it fires.
 */
package com.cyridor.app.account;

public interface PaymentListener {
	void onPaymentEvent(PaymentEvent event);
}
