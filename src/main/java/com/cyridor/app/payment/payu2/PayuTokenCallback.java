/*
 * Receives the outcome of one token request and reports it to the gateway's PaymentResultListener.
 * onResult checks the response's error_code against PayuLatamGateway.errorMessages, then builds
 * the stored card JSON from the token and the masked metadata map made by submitCard. Every
 * failure, including transport errors passed to onError, ends in onFailure.
 */
package com.cyridor.app.payment.payu2;

import android.util.Log;

import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.devicetracker.datatypes.UserProfile;
import com.cyridor.network.ResultCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class PayuTokenCallback implements ResultCallback {
	final PayuLatamGateway gateway;
	final PaymentResultListener callback;
	final UserProfile client;
	
	PayuTokenCallback(PayuLatamGateway gateway, UserProfile client, PaymentResultListener callback)
	{
		this.gateway = gateway;
		this.callback = callback;
		this.client = client;
	}

	@Override
	public int onError(String url, Object userData, int status) {
		
		String code = Integer.toString(status);
		Log.d("PayuLatam", "Card registration error: "+code);
		
		new Exception("Unable to tokenize");
		// Transport and parse failures always end as onFailure; status is returned unchanged.
		this.callback.onFailure();
		return status;
		
	}

	//Cast user data into proper types, then signal callback of success/failure.
	@Override
	public void onResult(String url, Object userData, JSONObject data) {
		// Always called when there is a response, regardless of error or not
		try
		{
			// -1 marks a missing field. error_code 12 logs its message and fails, while a code
			// with no message (for example 42) falls through to the token check.
			int errorCode = data.optInt("error_code", -1);
			if(errorCode != -1 && gateway.errorMessages.get(errorCode) != null)
			{
				Log.d("PayuLatam", "Error "+errorCode+": "+gateway.errorMessages.get(errorCode));
				throw new Exception("Unable to tokenize");
			}			
			String cardToken = data.optString("token");
			
			// userData must be the String map built in submitCard; a wrong type throws and is
			// turned into onFailure below.
			@SuppressWarnings("unchecked")
			HashMap<String, String> meta = (HashMap<String, String>)userData;
			
			// A missing or empty token counts as a failure even without an error_code.
			if(cardToken != null && cardToken.length() > 0)
			{
				String companyId = meta.get("company_id");
				String number = meta.get("number");
				// Gives "MM/YYYY" such as "08/2031", or just "/" when submitCard could not parse
				// the expiry.
				String expiration = meta.get("exp_month")+"/"+meta.get("exp_year");
				String brand = meta.get("method");
				String idCards = meta.get("id_cards");
				JSONObject card = new JSONObject();
				JSONObject token = new JSONObject();
				card.put("userid", this.client.id);
				// Fixed processor value for every card built by this callback.
				card.put("processor", 5);
				card.put("brand", brand);
				card.put("company_id", companyId);
				// This number is the masked one from the metadata, not the full card number.
				token.put("cardnumber", number);
				token.put("expirationdate", expiration);
				token.put("token", cardToken);
				card.put("token", token);
				JSONObject cardMeta = new JSONObject();
				if(idCards != null)
				{
					cardMeta.put("id_cards", new JSONArray(idCards));
				}
				card.put("meta", cardMeta);
				callback.onSuccess(card);
			}
			else
			{
				throw new Exception("Unable to tokenize");
			}
		}
		catch(Exception ex)
		{
			// JSON, cast and lookup failures all end here.
			this.callback.onFailure();
		}
	}
	
}
