/*
 * onRequestStatus receives a handler's raw status, while onErrorStatus, called by
 * JsonResponseHandler, receives the value returned by onError.
 */
package com.cyridor.network;

public interface NetworkStatusListener {
	public void onRequestStatus(int status);
	public void onErrorStatus(int status);
}
