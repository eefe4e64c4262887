// Stand-in for the Conekta Java client (not served by any registry): the API key setting. Declines every card unless a test calls setAccepting(true).
package com.conekta;

public class Conekta {
	static volatile String apiKey;
	static volatile boolean accepting;

	public static void setApiKey(String key) {
		apiKey = key;
	}

	/** Test hook: whether Token.create accepts valid cards (default false: every card is declined). */
	public static void setAccepting(boolean accept) {
		accepting = accept;
	}
}
