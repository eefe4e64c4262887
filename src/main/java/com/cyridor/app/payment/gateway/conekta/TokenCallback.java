/*
 * Callback pair: onToken receives the created Token, and onError reports a failure.
 */
package com.cyridor.app.payment.gateway.conekta;

import com.conekta.Token;

public abstract class TokenCallback
{
	public abstract void onError();

	public abstract void onToken(Token token);
}
