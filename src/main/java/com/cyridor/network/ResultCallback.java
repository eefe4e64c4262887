package com.cyridor.network;

import org.json.JSONObject;

/**
 * onResult gets the reply data. onError's return value becomes the onErrorStatus argument in
 * JsonResponseHandler.
 */
public interface ResultCallback {
	public void onResult( String method, Object tag, JSONObject result );
	public int onError( String method, Object tag, int errorcode );
}
