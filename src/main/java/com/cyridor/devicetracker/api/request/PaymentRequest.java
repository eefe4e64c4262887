package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

/**
 * Payment request paths paired with their HTTP method.
 */
public enum PaymentRequest {
	GET_REGISTERED_CARD("getregisteredcard", HttpMethod2.GET),
	GET_PAYMENT_STATE("payment-state", HttpMethod2.GET),
	GET_PAYMENT_REQUEST("payment-request", HttpMethod2.GET),
	GET_PAYMENT_RECEIPT("payment-receipt", HttpMethod2.GET),
	GET_PAYMENT_HISTORY("payment-history", HttpMethod2.GET),
	GET_PUBLIC_KEY("public-key", HttpMethod2.GET),
	GET_PROCESSOR_DATA("processor-data", HttpMethod2.GET),
	
	POST_ACCEPT_PAYMENT("accept-payment", HttpMethod2.POST),
	POST_DENY_PAYMENT("deny-payment", HttpMethod2.POST),
	POST_REGISTER_CARD("registercard", HttpMethod2.POST),
	POST_UNREGISTER_CARD("unregistercard", HttpMethod2.POST),
	POST_MAKE_PAYMENT_REQUEST("makepaymentrequest", HttpMethod2.POST);
	
	public final String path;
	public final HttpMethod2 method;
	
	PaymentRequest(String mpath, HttpMethod2 mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	/**
	 * Filled only by buildLookup(). Unknown paths, or lookups made before the build, give null.
	 */
	public static HashMap<String, PaymentRequest> byPath = new HashMap<String, PaymentRequest>();
	public static PaymentRequest fromPath(String query) {
		return PaymentRequest.byPath.get(query);
	}
	/**
	 * If two constants shared a path, the later one would replace the earlier entry.
	 */
	public static void buildLookup() {
		for (PaymentRequest value : PaymentRequest.values())
			PaymentRequest.byPath.put(value.path, value);
	}
}
