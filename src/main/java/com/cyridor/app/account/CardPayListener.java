/*
 * Receives card payment events as a numeric type code plus a payload object.
 */
package com.cyridor.app.account;

public interface CardPayListener {
	public void onEvent(final int type, final Object object);
}
