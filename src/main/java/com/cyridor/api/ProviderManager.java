/*
 * Sends provider requests without a JsonService. Each public method builds a data object, and
 * sendRequest wraps it as {"method":name,"data":data} and POSTs it to the providers URL on a new
 * HttpRequestThread. The reply reaches the listener through a ResponseTask tagged with the same
 * method name: "call", "query" or "caps".
 */
package com.cyridor.api;

import android.os.Handler;
import android.util.Log;

import com.cyridor.app.base.AppConfig;
import com.cyridor.datatypes.Call;
import com.cyridor.datatypes.FareQuery;
import com.cyridor.devicetracker.datatypes.RoutedJob;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProviderManager {

    static final String PROVIDERS_URL = ServerConfig.baseUrl+"/TaxiServer/providers";
   
    public static void callProvider(Call call, ResponseListener listener) {
    	try {
			JSONObject json = new JSONObject();
			json.put("providercall", call.toJson());
			sendRequest("call", json, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public static void queryProvidersWithJob(FareQuery fareQuery, RoutedJob job, ResponseListener listener) {
    	Log.d("ProviderManager", "Method: queryProviders");
    	JSONObject json = fareQuery.toJson();
    	try {
			// "cat" keeps any value fareQuery already set and otherwise defaults to 0x3, while
			// "cid" comes from AppConfig.companyId.
			json.put("cat", json.optInt("cat", 0x3));
			json.put("cid", AppConfig.companyId);
			json.put("job", job.toJson());
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The send sits outside the try, so the query still goes out with the keys put so far even
    	// if adding one of them failed.
    	sendRequest("query", json, listener);
    }

	public static void queryCapabilities(FareQuery fareQuery, ResponseListener listener) {
		Log.d("ProviderManager", "Method: queryProviders");
		JSONObject json = fareQuery.toJson();
		try {
			json.put("cat", json.optInt("cat", 0x3));
			json.put("cid", AppConfig.companyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest("caps", json, listener);
	}
    
    private static void sendRequest(String method, JSONObject content, ResponseListener listener) {
    	try {
			JSONObject request = new JSONObject();
			request.put("method", method);
			request.put("data", content);
			HttpPost httppost = new HttpPost(PROVIDERS_URL);
    		httppost.setEntity(new StringEntity(request.toString()));
    		// new Handler() binds to the calling thread's Looper, so callers need a Looper thread
    		// such as the main thread, and the listener then runs there.
    		new HttpRequestThread(httppost, new Handler(), new ResponseTask(method, listener)).start();
    	} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
}
