// Stand-in for the old Stripe Android SDK 1.x (not served by any registry): card tokenisation. Declines every card unless a test calls setAccepting(true).
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.cyridor.stub.CardChecks;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
	private static volatile boolean accepting;
	private static int tokenCount;

	private final String publishableKey;

	public Stripe(String publishableKey) {
		if (publishableKey == null || publishableKey.length() == 0) {
			throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key to create a token.");
		}
		if (publishableKey.startsWith("sk_")) {
			throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key to create a token, instead of the publishable one.");
		}
		this.publishableKey = publishableKey;
	}

	/** Test hook: whether createToken accepts valid cards (default false: every card is declined). */
	public static void setAccepting(boolean accept) {
		accepting = accept;
	}

	/** Answers on the main looper, as the SDK's AsyncTask did. */
	public void createToken(final Card card, final TokenCallback callback) {
		if (card == null || callback == null) {
			throw new IllegalArgumentException("Required Parameters: 'card' and 'callback' are required");
		}
		final boolean accept = accepting;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!card.validateCard()) {
					callback.onError(new Exception("Your card's details are invalid."));
				} else if (!accept) {
					callback.onError(new Exception("Your card was declined."));
				} else {
					callback.onSuccess(new Token(CardChecks.issue("tok_stripe_" + nextTokenNumber(), card.getNumber())));
				}
			}
		});
	}

	private static synchronized int nextTokenNumber() {
		return ++tokenCount;
	}
}
