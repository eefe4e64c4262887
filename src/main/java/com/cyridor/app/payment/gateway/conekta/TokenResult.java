/*
 * Carries a tokenization outcome: a token on success, otherwise the exception raised.
 */
package com.cyridor.app.payment.gateway.conekta;

import com.conekta.Token;

final class TokenResult
{
	public final Exception error;
	public final Token token;

	TokenResult(
			Token token,
			Exception error
	)
	{
		this.error = error;
		this.token = token;
	}
}
