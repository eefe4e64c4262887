/*
 * Builds the flat charge request for token-based gateways: user id, token string, processor value
 * and company id.
 */
package com.cyridor.app.payment.gateway2;

import com.cyridor.devicetracker.datatypes.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestBuilder {

	public static JSONObject buildChargeRequest(
			final UserProfile currentUser, String token, int processorType, int companyId)
			throws JSONException {
		final JSONObject chargeRequest = new JSONObject();
		// A failed put throws JSONException to the caller.
		chargeRequest.put("userid", currentUser.id);
		chargeRequest.put("token", token);
		chargeRequest.put("processor", processorType);
		chargeRequest.put("company_id", companyId);
		return chargeRequest;
	}
}
