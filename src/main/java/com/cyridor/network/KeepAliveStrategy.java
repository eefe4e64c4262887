/*
 * Tells a sender's HTTP client how long to keep an idle connection open: 14 s by default, or one
 * second less than the timeout the server gives in its Keep-Alive header.
 */
package com.cyridor.network;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
	final HttpSender sender;

	KeepAliveStrategy(HttpSender sender) {
		this.sender = sender;
	}

	@Override
	public final long getKeepAliveDuration(HttpResponse response,
			HttpContext context) {
		// Honor 'keep-alive' header
		long keepAlive = 14000;
		HeaderElementIterator it = new BasicHeaderElementIterator(
				response.headerIterator("Keep-Alive"));
		while (it.hasNext()) {
			try {
				HeaderElement he = it.nextElement();
				String param = he.getName();
				String value = he.getValue();
				if (value != null && param.equalsIgnoreCase("timeout")) {
					// Example: "timeout=5" gives 5*1000-1000 = 4000 ms, and "timeout=0" gives
					// max(-1000, 0) = 0. The first numeric timeout wins, and non-numeric values
					// are skipped.
					keepAlive = Math.max((Long.parseLong(value) * 1000) - 1000,
							0);
					break;
				}
			} catch (NumberFormatException ignore) {
			}
		}
		return keepAlive;
	}
}
