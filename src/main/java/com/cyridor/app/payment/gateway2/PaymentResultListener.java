/*
 * Receives a gateway's finished charge request, or notice that card submission failed.
 */
package com.cyridor.app.payment.gateway2;

import org.json.JSONObject;

public interface PaymentResultListener {

	void onSuccess(JSONObject chargeRequest);

	void onFailure();
}
