/*
 * Receives a provider reply with its method name, or a failure signal.
 */
package com.cyridor.api;

import org.json.JSONObject;

public interface ResponseListener {

	public void onResponse(String method, JSONObject body);
	public void onError();
}
