package com.belvivio.android.service;

/**
 * Base URLs of the SDK's servers. They are plain static fields, so a test can point them at a
 * local server before starting the SDK.
 */
public final class ServiceConstants {
	/**
	 * Mobile API (device register/verify and the list requests); ends with a slash.
	 */
	public static String apiUrl = "https://mobile.payment-api.example/";

	/**
	 * Token bridge of the TEST environment.
	 */
	public static String testTokenUrl = "https://test-token.payment-api.example/";
}
