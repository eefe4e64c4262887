package com.cyridor.network;

import org.json.JSONObject;

/**
 * notify gets the reply data. resultError's return value becomes the onErrorStatus argument in
 * JsonResponseHandler.
 */
public interface ResultCallback {
	public void notify( String method, Object tag, JSONObject result );
	public int resultError( String method, Object tag, int errorcode );
}
