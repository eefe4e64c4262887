/*
 * Delivers a fetched payment public key, or reports that the fetch failed.
 */
package com.cyridor.app.account;

public interface PublicKeyCallback {
	void onPublicKey(String publicKey);
	void onError();
}
