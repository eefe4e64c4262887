/*
 * Carries one provider reply from the network thread to the listener. HttpRequestThread calls
 * parseResponse or setStatus and then posts this task, and run decides which listener method
 * fires.
 */
package com.cyridor.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseTask implements Runnable {

	private static final int OK = 0;
	static final int PROTOCOL_ERROR = 1;
	static final int IO_EXCEPTION_ERROR = 2;
	
	private String method;
	private Object tag;
	private ResponseListener taskListener;
	private JSONObject responseBody;
	private int status;
	
	public ResponseTask(String method, ResponseListener listener) {
		this.status = OK;
		this.taskListener = listener;
		this.method = method;
		this.tag = null;
	}
	
	public final void setStatus(int status) {
		this.status = status;
	}
	
	public final void parseResponse(HttpResponse response) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
    		response.getEntity().writeTo(os);
    		// The body is decoded with the platform default charset, and a read or JSON failure
    		// leaves responseBody null.
    		String body = os.toString();
    		responseBody = new JSONObject(body);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void run() {
		if(taskListener == null) { return; }
		
    	// onResponse needs both a success status and a parsed body. A protocol or IO error, or a
    	// body that is not a JSON object, leads to onError.
    	if (status == ResponseTask.OK && responseBody != null) {
    		taskListener.onResponse(this.method, responseBody);
    	} else {
    		taskListener.onError();
    	}
	}
}
