/*
 * Payment request paths tagged with HTTP methods, with the same byPath reverse lookup as the other
 * request enums. Call buildLookup before fromPath.
 */
package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

public enum PaymentRequest {
	GET_REGISTERED_CARD("getregisteredcard", RequestMethod.GET),
	/**
	 * Some paths use hyphens and others do not, as in "payment-state" versus "getregisteredcard";
	 * fromPath needs the exact form.
	 */
	GET_PAYMENT_STATE("payment-state", RequestMethod.GET),
	GET_PAYMENT_REQUEST("payment-request", RequestMethod.GET),
	GET_PAYMENT_RECEIPT("payment-receipt", RequestMethod.GET),
	GET_PAYMENT_HISTORY("payment-history", RequestMethod.GET),
	GET_PUBLIC_KEY("public-key", RequestMethod.GET),
	GET_PROCESSOR_DATA("processor-data", RequestMethod.GET),
	
	POST_ACCEPT_PAYMENT("accept-payment", RequestMethod.POST),
	POST_DENY_PAYMENT("deny-payment", RequestMethod.POST),
	POST_REGISTER_CARD("registercard", RequestMethod.POST),
	POST_UNREGISTER_CARD("unregistercard", RequestMethod.POST),
	/**
	 * POST entry with no matching method in PaymentEndpoint.
	 */
	POST_MAKE_PAYMENT_REQUEST("makepaymentrequest", RequestMethod.POST);
	
	public final String path;
	public final RequestMethod method;
	
	PaymentRequest(String mpath, RequestMethod mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	public static HashMap<String, PaymentRequest> byPath = new HashMap<String, PaymentRequest>();
	/**
	 * Returns null for unknown paths or before buildLookup has run.
	 */
	public static PaymentRequest fromPath(String query) {
		return PaymentRequest.byPath.get(query);
	}
	public static void buildLookup() {
		for (PaymentRequest value : PaymentRequest.values())
			PaymentRequest.byPath.put(value.path, value);
	}
}
