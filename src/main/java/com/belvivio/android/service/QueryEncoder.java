package com.belvivio.android.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Encodes request parameters as k=v&k=v, each part URL-encoded as UTF-8.
 */
public final class QueryEncoder {

	private QueryEncoder() {
	}

	public static String encode(final Map<String, String> params) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (out.length() > 0) {
				out.append('&');
			}
			out.append(encodePart(entry.getKey())).append('=').append(encodePart(entry.getValue()));
		}
		return out.toString();
	}

	// A null value is sent as an empty one.
	private static String encodePart(final String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
