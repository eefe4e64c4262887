/*
 * Receives the outcome of a Conekta tokenization and reports it to the payment listener, turning a
 * token into a charge request.
 */
package com.cyridor.app.payment.gateway.conekta;

import com.conekta.Token;
import com.cyridor.app.payment.gateway2.PaymentRequestBuilder;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.devicetracker.datatypes.UserProfile;

import org.json.JSONObject;

final class ConektaTokenCallback extends TokenCallback
{

	private final PaymentResultListener listener;
	private final UserProfile profile;
	private final int companyId;
	final ConektaGateway outer;

	ConektaTokenCallback(
			ConektaGateway outer,
			PaymentResultListener listener,
			UserProfile profile,
			int companyId
	)
	{
		super();
		this.outer = outer;
		this.listener = listener;
		this.profile = profile;
		this.companyId = companyId;
	}

	@Override
	public final void onError()
	{
		listener.onFailure();
	}

	@Override
	public final void onToken(Token token)
	{
		try
		{
			// Sends only the token id, not card details, with processor value 7 for this gateway;
			// if building the JSON fails, the listener gets a failure instead.
			final JSONObject chargeRequest = PaymentRequestBuilder
					.buildChargeRequest(profile, token.getId(), 7, companyId);
			listener.onSuccess(chargeRequest);
		}
		catch (Exception jsonError)
		{
			listener.onFailure();
		}
	}
}
