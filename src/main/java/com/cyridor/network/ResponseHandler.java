/*
 * handleResponse runs on a sender thread and returns 0 or error flags; onComplete runs afterwards
 * on the Handler thread.
 */
package com.cyridor.network;

import org.apache.http.HttpResponse;

public interface ResponseHandler {
	public int handleResponse(HttpResponse response, int flags);

	public void onComplete();
}
