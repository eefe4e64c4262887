/*
 * Builds and queues the GET request that asks PayU Latam for a card token. requestToken joins the
 * keys, the card map encoded by buildQuery, and fixed parameters into a query on serviceUrl. It
 * then passes a PayuResponseHandler to HttpManager. That handler reports failures to config before
 * calling the supplied ResultCallback.
 */
package com.cyridor.app.payment.payu2;

import android.util.Log;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.network.BaseService;
import com.cyridor.network.HttpManager;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public final class PayuTokenService extends BaseService {
	/**
	 * The app's network error handler, read by PayuResponseHandler on failure.
	 */
	NetworkStatusListener config;
	
	public static String serviceUrl = "https://api.payulatam.com/payments-api/4.0/service.token";

	public PayuTokenService(CyriDorAppBase app) {
		super(serviceUrl, app.getNetworkErrorHandler());
		config = app.getNetworkErrorHandler();
	}

	private static String buildQuery(HashMap<String, String> json)
	{
		String url = "";
		try
		{
			for (Map.Entry<String, String> param : json.entrySet()) {
			    // Each entry becomes "&_card[key]=value" with both parts URL-encoded, so key
			    // "number" becomes "&_card%5Bnumber%5D=…". If encoding throws, the exception is
			    // logged and the pairs built so far are returned.
			    url += "&" + URLEncoder.encode("_card" + "[" + param.getKey() + "]", "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
			}
		}
		catch(Exception ex)
		{
			Log.d("PayuLatamService", "Exception: "+ex);
		}
		return url;
	}
	
	public void requestToken(String public_key, String account_id, HashMap<String, String> data, ResultCallback callback, Object user_data)
	{
		String _data = "";
		try
		{
			// public_key and account_id are not URL-encoded. The response handler removes the
			// parenthesised wrapper from the body.
			_data += "callback=1&public_key="+public_key+"&account_id="+account_id;
			_data += buildQuery(data);
			_data += "&list_id=NOTUSEDBUTNEEDED";
		}
		catch(Exception ex)
		{
			Log.d("PayuLatamService", "Exception");
		}
		
		String url = this.baseUrl + "?" + _data;
		HttpGet method = new HttpGet(url);
		
		// The handler carries user_data and callback, so the response reaches PayuTokenCallback
		// together with its metadata.
		HttpManager.getInstance().enqueue(method, new PayuResponseHandler(this, user_data, callback));
	}
}
