/*
 * Notifications sent to PaymentListeners when a payment choice is confirmed or cleared.
 */
package com.cyridor.app.account;

public enum PaymentEvent {
	CONFIRMED_SELECTED_PAYMENT_METHOD,
	CLEARED_SELECTED_PAYMENT_METHOD
}
