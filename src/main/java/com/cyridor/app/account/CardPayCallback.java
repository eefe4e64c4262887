/*
 * Completion hooks for one card payment operation: success or failure.
 */
package com.cyridor.app.account;

public interface CardPayCallback {
	void onComplete();
	void onFailure();
}
