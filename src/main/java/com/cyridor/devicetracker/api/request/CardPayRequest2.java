package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

/**
 * Paths only, with no HTTP method attached.
 */
public enum CardPayRequest2 {
	CARDPAY_REQUEST("cardpay_request"),
	CARDPAY_STATE_UPDATE("cardpay_state_update");
	
	public final String path;
	
	
	CardPayRequest2(String mpath) {
		this.path = mpath;
	}
	
	/**
	 * Empty until buildLookup() runs. Unknown paths give null.
	 */
	public static HashMap<String, CardPayRequest2> byPath = new HashMap<String, CardPayRequest2>();
	
	public static CardPayRequest2 fromPath(String query) {
		return CardPayRequest2.byPath.get(query);
	}
	
	public static void buildLookup() {
		for (CardPayRequest2 value : CardPayRequest2.values())
			CardPayRequest2.byPath.put(value.path, value);
	}

}
