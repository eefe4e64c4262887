/*
 * Response handler for JsonService requests. handleResponse runs on a sender thread, reads the
 * body as JSON into an ApiResponse and returns 0 or an error flag. onComplete runs later on the
 * Handler thread and sends the result either to onResult or to the status listener and onError.
 */
package com.cyridor.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseHandler implements ResponseHandler {
	final JsonService service;
	ApiResponse response;
	String method;
	Object tag;
	ResultCallback callback;
	HttpRequest request;

	public JsonResponseHandler(JsonService service, String method, Object tag,
			ResultCallback callback, HttpRequest request) {
		super();
		this.service = service;
		this.response = new ApiResponse();
		this.method = method;
		this.tag = tag;
		this.callback = callback;
		this.request = request;
	}

	@Override
	public final int handleResponse(HttpResponse response, int status) {
		// retCode is reset on each call because the sender may call this up to three times, and
		// flags from an earlier try must not mix in.
		this.response.retCode = 0;

		if (status == 0 && response != null
				&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				response.getEntity().writeTo(stream);
				String ret = stream.toString();
				stream.close();
				
				Log.d("JSONTCService resp", ret );

				// Returning 0 only means the JSON parsed, so retries stop; the reply's own retcode
				// decides success in onComplete.
				this.response = new ApiResponse(new JSONObject(ret));
				return 0;

			} catch (IOException e) {
				e.printStackTrace();
				status = 32768;
			} catch (JSONException e) {
				status = 16384;
			}
		} else {
			status = 32768;
		}
		// Example: a JSON syntax error sets status 16384, which leaves retCode at 16384 and causes
		// a retry.
		this.response.retCode |= status;
		return status;
	}

	@Override
	public final void onComplete() {
		if (response.retCode == 0) {
			callback.onResult(method, tag, response.data);
		} else {
			service.statusListener.onRequestStatus(response.retCode);
			// onRequestStatus sees the raw retCode, while onErrorStatus gets whatever onError
			// returns, so the callback decides which toasts appear.
			int result = callback.onError(method, tag, response.retCode);
			service.statusListener.onErrorStatus(result);
		}
	}
}
