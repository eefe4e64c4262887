/*
 * Stand-in for the card gateway's servers that the Belvivio SDK (com.belvivio.android) talks to:
 * the mobile API's device register/verify calls and the test token bridge, which answers JSONP.
 * Billing service: it checks the card, then declines it unless a test calls accept(true).
 * Point the SDK at it: ServiceConstants.apiUrl = apiUrl(); ServiceConstants.testTokenUrl = tokenUrl().
 */
package com.belvivio.stub;

import com.cyridor.stub.CardChecks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BelvivioServer {
	private final Set<String> devices = new HashSet<String>();
	private HttpServer http;
	private volatile boolean accepting;
	private int next;

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/api/", this::device);
		http.createContext("/token/", this::token);
		http.start();
	}

	public synchronized void stop() {
		http.stop(0);
	}

	public String apiUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

	public String tokenUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/token/"; }

	/** Whether valid cards get a token (default false: declined). */
	public void accept(boolean accept) { accepting = accept; }

	/** POST merchants/{key}/device registers a device; GET merchants/{key}/device/{id} verifies it. */
	private synchronized void device(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String id = null;
		if ("POST".equals(ex.getRequestMethod()) && path.length == 5 && "device".equals(path[4]))
			devices.add(id = "dev_" + (++next));
		else if ("GET".equals(ex.getRequestMethod()) && path.length == 6 && devices.contains(path[5]))
			id = path[5];
		answer(ex, id == null ? 404 : 200, id == null ? "{}" : "{\"id\":\"" + id + "\"}");
	}

	/** The token bridge: mobileSDK({"transaction":{...}}) with ACK and a token, or NOK and the failing field's code. */
	private void token(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		String number = q.getOrDefault("account.number", ""), month = q.getOrDefault("account.expiry.month", "");
		String year = q.getOrDefault("account.expiry.year", ""), holder = q.get("account.holder");
		Calendar now = Calendar.getInstance();
		String code = null;
		if (!CardChecks.luhn(number))
			code = "100.100.101";
		else if (!month.matches("0[1-9]|1[0-2]"))
			code = "100.100.201";
		else if (!year.matches("\\d{4}"))
			code = "100.100.301";
		else if (Integer.parseInt(year) * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
			code = "100.100.303";
		else if (!q.getOrDefault("account.verification", "").matches("\\d{3,4}"))
			code = "100.100.601";
		else if (holder != null && holder.trim().isEmpty())
			code = "100.100.401";
		else if (!accepting)
			code = "800.100.151";
		String transaction = code != null
				? "{\"processing\":{\"result\":\"NOK\",\"return\":{\"code\":\"" + code + "\",\"message\":\"declined\"}}}"
				: "{\"processing\":{\"result\":\"ACK\"},\"identification\":{\"uniqueId\":\""
						+ CardChecks.issue("tok_belvivio_" + nextToken(), number) + "\"}}";
		answer(ex, 200, q.getOrDefault("jsonPFunction", "callback") + "({\"transaction\":" + transaction + "})");
	}

	private synchronized int nextToken() { return ++next; }

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
