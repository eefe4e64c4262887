package com.belvivio.android.service;

import javax.net.ssl.HttpsURLConnection;

/**
 * TLS set-up of the SDK's HTTPS connections. The platform defaults are used, so nothing is changed.
 */
public final class SslConfigurator {

	private SslConfigurator() {
	}

	public static void configure(final HttpsURLConnection connection) {
	}
}
