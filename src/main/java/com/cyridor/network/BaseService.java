/*
 * Base for services that build GET URLs as baseUrl + method + "?" + query and queue them on the
 * shared HttpManager, with a SimpleResponseHandler that reports to the callback and errorListener.
 */
package com.cyridor.network;

import org.apache.http.client.methods.HttpGet;

public class BaseService {
	NetworkStatusListener errorListener;
	protected String baseUrl = "";
	
	protected BaseService(String baseUrl, NetworkStatusListener errorListener ) {
		super();
		this.baseUrl = baseUrl;
		this.errorListener = errorListener;
	}
	
	protected final void sendGet(String method, String query, ResultCallback callback, Object tag ) {
		// The query string is appended exactly as passed in, with no encoding.
		String url = baseUrl + method + "?" + query;
		HttpGet request = new HttpGet(url);
		HttpManager.getInstance().enqueue( request, new SimpleResponseHandler(this,method,tag, callback));
	}
}
