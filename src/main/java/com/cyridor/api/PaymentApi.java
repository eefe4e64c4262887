/*
 * Forwards payment calls to the payment endpoint, passing the caller's ready-made JSON params,
 * callback and userdata unchanged to sendPost or sendGet with a PaymentRequest path. Registering
 * or removing a card and accepting or denying a payment go out as POST. Every lookup (registered
 * card, payment request, state, receipt, history, public key, processor data) goes out as GET.
 * Nothing is checked or added here, so the caller must build the whole body.
 */
package com.cyridor.api;

import com.cyridor.devicetracker.api.request.PaymentEndpoint;
import com.cyridor.devicetracker.api.request.PaymentRequest;
import com.cyridor.network.JsonService;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import org.json.JSONObject;

public final class PaymentApi extends JsonService implements PaymentEndpoint {

	/**
	 * Fixed when the class is initialized, so ServerConfig.setHost has to run before PaymentApi is
	 * first used.
	 */
	static final String PAYMENT_URL = ServerConfig.baseUrl+"/TaxiServer/payment";
    
	/**
	 * The listener goes to JsonService, and no other setup happens here.
	 */
	public PaymentApi(NetworkStatusListener listener) {
		super(listener);
	}
	
	@Override
	protected final String getBaseUrl() {
		return PAYMENT_URL;
	}
	
	@Override
	public final void registerCard(JSONObject params, ResultCallback callback, Object userdata) {
		sendPost(PaymentRequest.POST_REGISTER_CARD.path, params, callback, userdata);
	}

	@Override
	public final void unregisterCard(JSONObject params, ResultCallback callback, Object userdata) {
		sendPost(PaymentRequest.POST_UNREGISTER_CARD.path, params, callback, userdata);
	}

	@Override
	public final void getRegisteredCard(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_REGISTERED_CARD.path, params, callback, userdata);
	}

	@Override
	public final void getPaymentRequest(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PAYMENT_REQUEST.path, params, callback, userdata);
	}

	@Override
	public final void getPaymentState(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PAYMENT_STATE.path, params, callback, userdata);
	}

	@Override
	public final void getPaymentReceipt(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PAYMENT_RECEIPT.path, params, callback, userdata);
	}

	@Override
	public final void acceptPayment(JSONObject params, ResultCallback callback, Object userdata) {
		// Accepting and denying a payment differ only in the PaymentRequest path, and the caller
		// supplies which payment in params.
		sendPost(PaymentRequest.POST_ACCEPT_PAYMENT.path, params, callback, userdata);
	}

	@Override
	public final void denyPayment(JSONObject params, ResultCallback callback, Object userdata) {
		sendPost(PaymentRequest.POST_DENY_PAYMENT.path, params, callback, userdata);
	}

	@Override
	public final void getPaymentHistory(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PAYMENT_HISTORY.path, params, callback, userdata);
	}

	@Override
	public final void getPublicKey(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PUBLIC_KEY.path, params, callback, userdata);
	}
	
	@Override
	public final void getProcessorData(JSONObject params, ResultCallback callback, Object userdata) {
		sendGet(PaymentRequest.GET_PROCESSOR_DATA.path, params, callback, userdata);
	}
}
