package com.belvivio.android.service;

/**
 * Environment the service runs against.
 */
public enum Environment {
	/**
	 * Production mode.
	 */
	LIVE,
	/**
	 * Test mode.
	 */
	TEST;

}
