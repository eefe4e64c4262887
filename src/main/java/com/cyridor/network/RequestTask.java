/*
 * One queued HTTP request. A sender thread executes it and calls handleResponse, then posts it to
 * a Handler, and run calls HttpManager.complete there. ready starts true and is cleared when a
 * sender takes the task, so the task executes once.
 */
package com.cyridor.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public final class RequestTask implements Runnable {
	public boolean ready;
	public ResponseHandler callback;
	HttpUriRequest request = null;
	HttpManager manager = null;
	HttpSender sender = null;

	public RequestTask(HttpUriRequest request, ResponseHandler callback,
			HttpManager manager) {
		super();
		this.ready = true;
		this.request = request;
		this.callback = callback;
		this.manager = manager;
	}

	public final int handleResponse(HttpResponse response, int status) {
		if (callback != null) {
			return callback.handleResponse(response, status);
		} else {
			// With no handler, every reply counts as success, which ends the sender's retry loop.
			return 0;
		}
	}

	@Override
	public final void run() {
		manager.complete(this);
	}
}
