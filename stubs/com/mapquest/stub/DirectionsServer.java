/*
 * Stand-in for MapQuest's directions service (not rebuilt: it routes on a road network), which
 * geocode.RouteResolver asks through MapQuestClient: GET /directions/v1/route?...&from=lat,lon&to=lat,lon.
 * It answers with the straight line between the two points: its length in km, a time in seconds
 * at a city speed of 30 km/h, and the two ends as the shape.
 *
 * Run inside a test: DirectionsServer s = new DirectionsServer(); s.start("open.mapquestapi.com", 80);
 *   the JVM setting jdk.net.hosts.file maps that host to a loopback address; s.stop() at the end.
 */
package com.mapquest.stub;

import com.cyridor.stub.DispatchServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public final class DirectionsServer {
	private HttpServer http;

	public synchronized void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		http.createContext("/directions/v1/route", this::route);
		http.start();
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	private void route(HttpExchange ex) throws IOException {
		Map<String, String> q = DispatchServer.query(ex);
		String body;
		try {
			String[] from = q.get("from").split(","), to = q.get("to").split(",");
			double lat1 = Double.parseDouble(from[0]), lon1 = Double.parseDouble(from[1]);
			double lat2 = Double.parseDouble(to[0]), lon2 = Double.parseDouble(to[1]);
			double meters = DispatchServer.meters(lat1, lon1, lat2, lon2);
			body = String.format(Locale.ROOT, "{\"route\":{\"distance\":%.3f,\"time\":%d,\"shape\":{\"shapePoints\":[%f,%f,%f,%f]}},"
					+ "\"info\":{\"statuscode\":0}}", meters / 1000, Math.round(meters / DispatchServer.CITY_SPEED), lat1, lon1, lat2, lon2);
		} catch (RuntimeException e) {
			body = "{\"route\":{},\"info\":{\"statuscode\":400,\"messages\":[\"from and to must be lat,lon\"]}}";
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
