/*
 * Requests a Conekta token off the UI thread and hands the result to a TokenCallback on the UI
 * thread through AsyncTask.
 */
package com.cyridor.app.payment.gateway.conekta;

import android.os.AsyncTask;

import com.conekta.Token;

import org.json.JSONObject;

final class TokenTask extends AsyncTask<Object, Object, TokenResult>
{

	private final JSONObject json;
	private final TokenCallback callback;
	final ConektaGateway outer;

	TokenTask(
			ConektaGateway outer,
			JSONObject json,
			TokenCallback callback
	)
	{
		super();
		this.outer = outer;
		this.json = json;
		this.callback = callback;
	}

	private TokenResult createToken()
	{
		TokenResult result;

		try
		{
			JSONObject cardInput = new JSONObject();
			// Takes the card object by reference, so adding the fingerprint also changes the
			// object held in this.json.
			JSONObject card = (JSONObject) this.json.get("card");
			card.put("device_fingerprint", "android_id");
			cardInput.put("card", card);

			Token token = Token.create(cardInput);
			result = new TokenResult(token, null);
		}
		catch (Exception ex)
		{
			// Any exception, including a missing "card" key, becomes an error result rather than
			// escaping the background thread.
			result = new TokenResult(null, ex);
		}

		return result;
	}

	@Override
	protected final TokenResult doInBackground(Object... params)
	{
		return this.createToken();
	}

	@Override
	protected final void onPostExecute(TokenResult result)
	{
		if (result.token != null)
		{
			this.callback.onToken(result.token);
		}
		else if (result.error != null)
		{
			this.callback.onError();
		}
	}
}
