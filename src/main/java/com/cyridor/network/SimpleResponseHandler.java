/*
 * Handler for BaseService GET requests. handleResponse reads the whole body as a JSON object on
 * the sender thread. onComplete then passes it to onResult, or reports the status to the error
 * listener and onError. Unlike JsonResponseHandler, it accepts any HTTP status code and checks no
 * retcode.
 */
package com.cyridor.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

final class SimpleResponseHandler implements ResponseHandler {
	final BaseService service;
	JSONObject json;
	int status;
	String method;
	Object tag;
	ResultCallback callback;

	public SimpleResponseHandler(BaseService tcService, String method, Object tag,
			ResultCallback callback) {
		super();
		this.service = tcService;
		this.status = 0;
		this.method = method;
		this.tag = tag;
		this.callback = callback;
	}

	@Override
	public final int handleResponse(HttpResponse response, int status) {
		// A failed try or a null response is reported as 32768, whatever code came in.
		if (status != 0 || response == null) {
			this.status = 32768;
			return this.status;
		}

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			response.getEntity().writeTo(stream);
			String ret = stream.toString();
			stream.close();
			// Any body that parses counts as success, whatever the HTTP status.
			this.json = new JSONObject(ret);
			return 0;

		} catch (IOException e) {
			this.status = 32768;
			e.printStackTrace();
		} catch (JSONException e) {
			this.status = 16384;
		}
		return this.status;
	}

	@Override
	public final void onComplete() {
		if (this.json != null) {
			callback.onResult(method, tag, this.json);
		} else {
			service.errorListener.onRequestStatus( this.status );
			// onError's return value is not used, and onErrorStatus is not called, so
			// ErrorNotifier shows no toast for these requests.
			callback.onError(method, tag, this.status);
		}
	}
}
