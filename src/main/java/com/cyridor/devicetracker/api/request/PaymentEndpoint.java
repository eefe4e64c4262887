/*
 * Payment requests sent to the server. Every method here takes the same three arguments: a
 * JSONObject of parameters, a ResultCallback and an opaque userdata object.
 */
package com.cyridor.devicetracker.api.request;

import com.cyridor.network.ResultCallback;
import org.json.JSONObject;

/**
 * The requests the server answers on this endpoint.
 */
public interface PaymentEndpoint {
	/**
	 * Parameter names are not fixed by this interface; callers build the JSONObject themselves.
	 */
	void registerCard(JSONObject params, ResultCallback callback, Object userdata);
	void unregisterCard(JSONObject params, ResultCallback callback, Object userdata);
	void getRegisteredCard(JSONObject params, ResultCallback callback, Object userdata);
	void getPaymentRequest(JSONObject params, ResultCallback callback, Object userdata);
	void getPaymentState(JSONObject params, ResultCallback callback, Object userdata);
	void getPaymentReceipt(JSONObject params, ResultCallback callback, Object userdata);
	/**
	 * Accept and deny take the same argument shape and differ only in the request they send.
	 */
	void acceptPayment(JSONObject params, ResultCallback callback, Object userdata);
	void denyPayment(JSONObject params, ResultCallback callback, Object userdata);
	void getPaymentHistory(JSONObject params, ResultCallback callback, Object userdata);
	void getPublicKey(JSONObject params, ResultCallback callback, Object userdata);
	void getProcessorData(JSONObject params, ResultCallback callback, Object userdata);
}
