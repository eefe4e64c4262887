/*
 * Card-pay action names with a reverse lookup from path string to constant; buildLookup must run
 * before fromPath, or every lookup returns null.
 */
package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

public enum CardPayAction {
	CARDPAY_REQUEST("cardpay_request"),
	CARDPAY_STATE_UPDATE("cardpay_state_update");
	
	public final String path;
	
	
	CardPayAction(String mpath) {
		this.path = mpath;
	}
	
	/**
	 * Static map shared by all callers and filled only by buildLookup; an unknown path yields
	 * null.
	 */
	public static HashMap<String, CardPayAction> byPath = new HashMap<String, CardPayAction>();
	
	public static CardPayAction fromPath(String query) {
		return CardPayAction.byPath.get(query);
	}
	
	public static void buildLookup() {
		for (CardPayAction value : CardPayAction.values())
			CardPayAction.byPath.put(value.path, value);
	}

}
