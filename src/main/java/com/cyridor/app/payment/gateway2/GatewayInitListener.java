/*
 * Callback reporting whether a payment gateway finished initializing or failed.
 */
package com.cyridor.app.payment.gateway2;

public interface GatewayInitListener {

	void onReady(PaymentGateway gateway);
	void onFailure();
}
