/*
 * Reads a token-service HTTP response into a JSONObject and reports it to a ResultCallback.
 * handleResponse runs first and stores either json or an errorCode. onComplete then picks the
 * result or error path by whether json was set.
 */
package com.cyridor.app.payment.payu2;

import android.util.Log;

import com.cyridor.network.ResponseHandler;
import com.cyridor.network.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

final class PayuResponseHandler implements ResponseHandler {
	
	String body; // not set by this handler, passed on as the callback's first argument
	int errorCode;
	JSONObject json;
	ResultCallback callback;
	Object userData;
	final PayuTokenService service;

	
	public PayuResponseHandler(PayuTokenService service, Object userData, ResultCallback callback)
	{
		this.service = service;
		errorCode = 0;
		this.userData = userData;
		this.callback = callback;
	}
	
	@Override
	public int handleResponse(HttpResponse response, int resultCode) {

		// A nonzero resultCode or a missing response is recorded as error 32768, the same code as
		// a read failure.
		if (resultCode == 0 && response != null) {
			final int status = response.getStatusLine().getStatusCode();
            Log.d("PayuLatamService", Integer.toString(status));
			try {
			    ByteArrayOutputStream out = new ByteArrayOutputStream();
			    response.getEntity().writeTo(out);
			    String content = out.toString();
			    out.close();
			    
			    // Each match is a parenthesised group, and the last one wins with its parentheses
			    // removed, so "cb({\"token\":\"t\"})" becomes "{\"token\":\"t\"}".
			    Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)"); // Strip off result callback wrapper
			    Matcher m = MY_PATTERN.matcher(content);
			    while (m.find()) {
			    	content = m.group().replaceAll("[()]", "");
			    }

			    // 0 is returned only here, after json is set; every other path leaves json null.
			    json = new JSONObject(content);
			    return 0;
			} 
			catch (IOException e) {
				this.errorCode = 32768;
				e.printStackTrace();
			} 
			catch (JSONException e) {
				// A body that is not valid JSON gives 16384.
				this.errorCode = 16384;
			} 
		}
		else {
			this.errorCode = 32768;
		}
		
		return this.errorCode;
	}
	
	// Passes the parsed result or the error code on to the callback.
	@Override
	public void onComplete() {
		if(json != null)
		{
			callback.onResult(body, userData, json);
		}
		else
		{
			// The failure code goes to the service's network status listener before the callback's
			// onError.
			service.config.onRequestStatus(errorCode);
			callback.onError(body, userData, errorCode);		
		}
	}
}
