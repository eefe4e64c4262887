// Stand-in for the old Stripe Android SDK 1.x (not served by any registry): the result callback of Stripe.createToken.
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {
	public abstract void onSuccess(Token token);

	public abstract void onError(Exception error);
}
