/*
 * Holds an access token string and its expiry time in epoch milliseconds; FacebookHandler builds
 * one when saving and when restoring a session.
 */
package com.cyridor.social.facebook;

public final class FacebookAccessToken {
	
	private String token;
	private long expiresAt;

	public FacebookAccessToken(String access_token, long access_expires) {
		this.token = access_token;
		this.expiresAt = access_expires;
	}
	
	public String getToken() {
		return token;
	}
	
	public long getExpiresAt() {
		return expiresAt;
	}
	
	public static String TOKEN_KEY = "access_token";
	public static String EXPIRES_KEY = "access_expires";

}
