package com.cyridor.app.payment.gateway.conekta;

import com.conekta.Token;

public abstract class TokenCallback2
{
	public abstract void onError();

	public abstract void onToken(Token token);
}
