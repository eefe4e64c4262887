/*
 * Runs one HTTP request on its own thread and lets a ResponseTask read the reply. It then posts
 * that task to a Handler, so the listener runs on the handler's thread. All instances share one
 * static client.
 */
package com.cyridor.api;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpRequestThread extends Thread {

	public static final DefaultHttpClient HTTP_CLIENT = new DefaultHttpClient();
	
	private Handler handler;
	private HttpUriRequest request;
	private ResponseTask callback;
	
	protected HttpRequestThread(HttpUriRequest request, Handler handler, ResponseTask callback) {
		this.request = request;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		try {
			// Only one http request to the server at any time
			synchronized(HTTP_CLIENT) {
				HttpResponse res = HTTP_CLIENT.execute(request);
				
    			// The reply is parsed while the lock is held, so its body is fully read before the
    			// next request uses the shared client.
    			callback.parseResponse(res);
			}
		} catch (ClientProtocolException e) {
			// A failed request leaves no parsed body, so the posted task ends in onError.
			callback.setStatus(ResponseTask.PROTOCOL_ERROR);
			e.printStackTrace();
		} catch (IOException e) {
			callback.setStatus(ResponseTask.IO_EXCEPTION_ERROR);
			e.printStackTrace();
		}

		handler.post(callback);
	}
}
