// Stand-in for the old Stripe Android SDK 1.x (not served by any registry): a card token.
package com.stripe.android.model;

public class Token {
	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
