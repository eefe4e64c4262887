/*
 * Stand-in for the two PayU card-tokenising services the app calls: the PayU SOAP API's
 * doTransaction (TOKEN / RESERVE, storing the card) and the PayU Latam token service (GET, JSONP).
 * Billing service: each checks the card, then declines it unless a test calls accept(true).
 * Point the app at it: PayuTransactionTask.serviceUrl = soapUrl(); PayuTokenService.serviceUrl = latamUrl().
 */
package com.payu.stub;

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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PayuServer {
	private HttpServer http;
	private volatile boolean accepting;
	private int tokens;

	public synchronized void start() throws IOException {
		// Binds to the loopback address on a port the system picks, unlike the PayU services,
		// which are reached over the network; soapUrl and latamUrl read that port, so the URLs are
		// known only after start.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/service/PayUAPI", this::soap);
		http.createContext("/payments-api/4.0/service.token", this::latam);
		http.start();
	}

	public synchronized void stop() { http.stop(0); }

	public String soapUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/service/PayUAPI"; }

	public String latamUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/payments-api/4.0/service.token"; }

	/** Whether valid cards are stored (default false: declined). */
	public void accept(boolean accept) { accepting = accept; }

	/** doTransaction: the stored card's token (pmId) in paymentMethodsUsed, or a SOAP fault. */
	private void soap(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String number = tag(body, "cardNumber"), expiry = tag(body, "cardExpiry"), fault = null;
		if (tag(body, "Safekey").isEmpty() || tag(body, "Username").isEmpty())
			fault = "Invalid credentials";
		else if (!CardChecks.luhn(number) || !expiry.matches("\\d{6}") || !future(expiry.substring(0, 2), expiry.substring(2)))
			fault = "Invalid card";
		else if (!tag(body, "cvv").matches("\\d{3,4}") || !accepting)
			fault = "Card declined";
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
		if (fault != null) {
			answer(ex, 500, env + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + fault
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		answer(ex, 200, env + "<ns2:doTransactionResponse xmlns:ns2=\"http://soap.api.controller.web.payjar.com/\"><return>"
				+ "<successful>true</successful><paymentMethodsUsed><cardExpiry>" + expiry + "</cardExpiry><cardNumber>"
				+ number.substring(0, 6) + "XXXXXX" + number.substring(number.length() - 4) + "</cardNumber><information>stored</information>"
				+ "<pmId>" + CardChecks.issue(nextToken(), number) + "</pmId></paymentMethodsUsed></return></ns2:doTransactionResponse></soap:Body></soap:Envelope>");
	}

	/** The Latam token service: callback({"token": ...}) or callback({"error_code": n}). */
	private void latam(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		int error = 0;
		if (q.getOrDefault("public_key", "").isEmpty() || q.getOrDefault("account_id", "").isEmpty())
			error = 17;
		else if (q.getOrDefault("_card[name_card]", "").trim().isEmpty() || q.getOrDefault("_card[method]", "").isEmpty())
			error = 18;
		else if (!CardChecks.luhn(q.getOrDefault("_card[number]", "")))
			error = 1;
		else if (!future(q.getOrDefault("_card[exp_month]", ""), q.getOrDefault("_card[exp_year]", "")))
			error = 3;
		else if (!accepting)
			error = 8;
		answer(ex, 200, "callback(" + (error != 0 ? "{\"error_code\":" + error + "}" : "{\"token\":\"" + CardChecks.issue(nextToken(), q.get("_card[number]")) + "\"}") + ")");
	}

	private synchronized String nextToken() { return "pm_" + (++tokens) + "_" + Long.toString(System.nanoTime(), 36); }

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static boolean future(String month, String year) {
		if (!month.matches("0[1-9]|1[0-2]") || !year.matches("\\d{4}"))
			return false;
		Calendar now = Calendar.getInstance();
		return Integer.parseInt(year) * 12 + Integer.parseInt(month) >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
