/*
 * Receives single status flags (2, 4 or 16) forwarded by ErrorNotifier.
 */
package com.cyridor.network;

public interface StatusListener {
	public void onStatus(int status);
}
