/*
 * Abstract base for JSON API clients. sendGet puts the method and the URL-encoded JSON data in the
 * query string. sendPost sends {"method","data"} as a UTF-8 body. Both add a tcs_ timestamp
 * parameter and a no-cache header, then queue the request on HttpManager with a
 * JsonResponseHandler that reports failures to statusListener. Subclasses supply the endpoint
 * through getBaseUrl.
 */
package com.cyridor.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonService {

	/**
	 * Receives onRequestStatus and onErrorStatus from each JsonResponseHandler when a request
	 * fails.
	 */
	NetworkStatusListener statusListener;
	
	abstract protected String getBaseUrl();
	
	
	protected JsonService(NetworkStatusListener listener) {
		super();
		this.statusListener = listener;
	}

	protected final void sendGet(String method, JSONObject data,
			ResultCallback callback, Object tag) {
		
		// data must not be null, because its toString is called before anything is built.
		Log.d("JSONTCService get", data.toString() );
		try {
			// The current time in tcs_ makes every URL distinct, so no cached reply is reused.
			String url = getBaseUrl()
					+ "?get=" + method + "&data=" + URLEncoder.encode(data.toString(), "UTF-8")
					+ "&tcs_=" + Long.toString(System.currentTimeMillis());
			HttpGet request = new HttpGet(url);
			request.setHeader("Cache-Control", "no-cache");
			HttpManager.getInstance().enqueue(request,
					new JsonResponseHandler(this, method, tag, callback, request));
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, nothing is queued and the callback is never invoked.
			e.printStackTrace();
		}
		
	}

	/**
	 * Send a post request to the server. The result of the request is returned
	 * in callback
	 * 
	 * @param method
	 *            Specific API method
	 * @param data
	 *            Any data accompanying the request
	 * @param callback
	 *            Callback object for getting the result of the operation
	 */
	protected final void sendPost(String method, JSONObject data,
			ResultCallback callback, Object tag) {
		Log.d("JSONTCService post", data.toString() );
		try {
			JSONObject request = new JSONObject();
			// The body holds both method and data, and only the cache-busting timestamp goes in
			// the URL.
			request.put("method", method);
			request.put("data", data);


			HttpPost post = new HttpPost(getBaseUrl()+ "?tcs_=" + Long.toString(System.currentTimeMillis()));
			
			post.setHeader("Cache-Control", "no-cache");

			String body = request.toString();
			StringEntity entity;
			entity = new StringEntity(body, "UTF-8");
			
			post.setEntity(entity);

			HttpManager.getInstance().enqueue(post,new JsonResponseHandler(this, method, tag, callback, post));
		} catch (JSONException e) {
			// On either exception nothing is queued and the callback is never invoked.
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}

}
