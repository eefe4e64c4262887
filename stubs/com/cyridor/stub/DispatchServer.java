/*
 * Stand-in for the taxi company's dispatch server (not rebuilt: it dispatches rides to drivers'
 * devices). It answers the app's JSON calls on /TaxiServer/{user|booker|payment|live|providers}
 * from state held in memory; tests play the drivers' side through the plain public methods below.
 *
 * Run inside a test: DispatchServer s = new DispatchServer(); s.start("server.dispatch.example", 80);
 *   the JVM setting jdk.net.hosts.file maps the app's host to 127.0.0.1; s.stop() at the end.
 * Run alone: java -cp <android-all.jar>:<classes> com.cyridor.stub.DispatchServer [port]
 * Binds a loopback address only. Card registration and card payments are declined until acceptCards(true).
 * It also serves the drivers' photos under /avatar/ (the brand's driver_avatar_URL_base): a plain square each.
 */
package com.cyridor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchServer implements HttpHandler {
	/** Job status values (state.status): active, cancelled by the client, closed. */
	public static final int ACTIVE = 0x10000, CANCELLED = 0x20000, CLOSED = 0;

	public static final class User {
		public final long id;
		public String email, password, firstName, lastName, phone, country = "";
		public int phoneStatus, emailStatus;
		/** Company accounts sent on login as "accs" ({id, cid, t, name, cname, payw, ...}). */
		public JSONArray accs = new JSONArray();
		public JSONObject favorites = o("locs", new JSONArray());
		String smsCode;

		User(long id) { this.id = id; }

		JSONObject profile() {
			return o("id", id, "email", email, "first_name", firstName, "last_name", lastName, "phone", phone,
					"country", country, "phone_status", phoneStatus, "email_status", emailStatus);
		}
	}

	/** A taxi company; it is also the fare provider the app queries (did = cid, idx = pidx). */
	public static final class Company {
		public final int cid;
		public String name, phone = "", currency = "EUR";
		public long providerId;
		public int pidx, processor;
		public double lat, lon, baseFare = 3, perKm = 1.5;
		public final Map<Integer, String> typeNames = new HashMap<Integer, String>();

		Company(int cid) { this.cid = cid; }
	}

	public static final class Vehicle {
		public final int cid, vid;
		public double lat, lon;
		public int vtype, seats = 4, luggage = 2, wc;
		public String callsign;
		public long driverId;
		public String driverFirstName = "", driverLastName = "", driverPhone = "", avatar, body = "sedan", color = "yellow";

		Vehicle(int cid, int vid) { this.cid = cid; this.vid = vid; }
	}

	/** json is the job as the app sent it, completed with the server's fields. */
	public static final class Job {
		public final long id, userId;
		public final JSONObject json, payment;
		public int rating, payStatus;
		public String comment = "";
		public long payAmount, payTip;
		long updated, payRequested, payClosed, payTs;
		String payToken;

		Job(long id, long userId, JSONObject json, JSONObject payment) {
			this.id = id; this.userId = userId; this.json = json; this.payment = payment;
		}
	}

	public static final class Offer {
		public final int id, cid, vid;
		public final long userId;
		public final JSONObject job, sts;
		public int state, reply;
		public long jobId;

		Offer(int id, long userId, int cid, int vid, JSONObject job, JSONObject sts) {
			this.id = id; this.userId = userId; this.cid = cid; this.vid = vid; this.job = job; this.sts = sts;
		}
	}

	public static final class Card {
		public final long userId;
		public final JSONObject json;

		Card(long userId, JSONObject json) { this.userId = userId; this.json = json; }
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code) { super(null, null, false, false); this.code = code; }
	}

	/** 30 km/h in metres a second: how fast taxis drive here, and the directions stand-in's routes. */
	public static final double CITY_SPEED = 8.33;
	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
	private final Map<Long, Vehicle> vehicles = new LinkedHashMap<Long, Vehicle>();
	private final Map<Long, Job> jobs = new LinkedHashMap<Long, Job>();
	private final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<JSONObject> calls = new ArrayList<JSONObject>();
	private final Map<Integer, String> publicKeys = new HashMap<Integer, String>();
	private final SecureRandom random = new SecureRandom();
	private KeyPair rsa;
	private boolean cardsAccepted;
	private String lastSmsCode;
	private long lastTick, nextId = 1000;
	private HttpServer http;

	public synchronized void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		http.createContext("/TaxiServer/", this);
		http.createContext("/avatar/", this::avatar);
		http.start();
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public synchronized int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		DispatchServer s = new DispatchServer();
		s.start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("dispatch stand-in on http://127.0.0.1:" + s.getPort() + "/TaxiServer/");
	}

	// ---- test hooks: what the drivers' side and the back office would do ----

	public synchronized User addAccount(String email, String password, String firstName, String lastName, String phone) {
		User u = new User(nextId++);
		u.email = email; u.password = password; u.firstName = firstName; u.lastName = lastName; u.phone = phone;
		users.put(u.id, u);
		return u;
	}

	public synchronized Company addCompany(int cid, String name, int pidx, int processor) {
		Company c = new Company(cid);
		c.name = name; c.pidx = pidx; c.processor = processor; c.providerId = nextId++;
		companies.put(cid, c);
		return c;
	}

	public synchronized Vehicle addVehicle(int cid, int vid, double lat, double lon) {
		Vehicle v = new Vehicle(cid, vid);
		v.lat = lat; v.lon = lon; v.callsign = String.valueOf(vid);
		vehicles.put(key(cid, vid), v);
		return v;
	}

	public synchronized void moveVehicle(int cid, int vid, double lat, double lon) {
		Vehicle v = vehicles.get(key(cid, vid));
		v.lat = lat; v.lon = lon;
	}

	/** The offered vehicle accepts: the job is created with that vehicle; returns its id. */
	public synchronized long acceptOffer(int offerId) {
		Offer of = offers.get(offerId);
		if (of.state != 0)
			throw new IllegalStateException("offer " + offerId + " is closed");
		JSONObject job = of.job != null ? of.job : new JSONObject();
		if (job.optJSONObject("route") == null) {
			JSONArray loc = of.sts == null ? null : of.sts.optJSONArray("loc");
			set(job, "route", o("from", o("lat", loc == null ? 0 : loc.optInt(1) / 1e6, "lon", loc == null ? 0 : loc.optInt(0) / 1e6),
					"from_text", "", "to", o("lat", 0, "lon", 0), "to_text", ""));
		}
		Job j = newJob(users.get(of.userId), job, of.cid, 0, null);
		set(j.json.optJSONObject("state"), "vehicle", of.vid);
		of.state = 1; of.reply = 1; of.jobId = j.id;
		return j.id;
	}

	/** Reply codes: 2 timeout, 4 assigned to another, 10 declined, 11 not available, 12 too far away. */
	public synchronized void declineOffer(int offerId, int reply) {
		Offer of = offers.get(offerId);
		of.state = 1; of.reply = reply;
	}

	public synchronized void assignVehicle(long jobId, int vid) {
		Job j = jobs.get(jobId);
		set(j.json.optJSONObject("state"), "vehicle", vid);
		touch(j);
	}

	/** status ACTIVE/CANCELLED/CLOSED; state 0 inactive, 1 callout, 2 waiting, 3 on board, 4 delivered. */
	public synchronized void setJobState(long jobId, int status, int state) {
		Job j = jobs.get(jobId);
		set(set(j.json.optJSONObject("state"), "status", status), "state", state);
		JSONObject t = j.json.optJSONObject("stimes");
		long s = System.currentTimeMillis() / 1000;
		String stamp = state == 2 ? "arv" : state == 3 ? "pob" : state == 4 ? "drp" : null;
		if (stamp != null && t.optLong(stamp) == 0)
			set(t, stamp, s);
		if ((status & ACTIVE) == 0)
			set(t, "clo", s);
		touch(j);
	}

	/** The driver asks the client to pay amount (cents) by card; 103 when the client has no card for it. */
	public synchronized void createPaymentRequest(long jobId, long amount) {
		Job j = jobs.get(jobId);
		j.payAmount = amount; j.payTip = 0;
		j.payRequested = j.payTs = System.currentTimeMillis();
		j.payStatus = payCard(j) == null ? 103 : 2;
	}

	/** The card gateway behind the server declines cards and payments until a test accepts them. */
	public synchronized void acceptCards(boolean accept) { cardsAccepted = accept; }

	/** Key answered by payment/public-key for pidx; default is the server's RSA modulus in base64. */
	public synchronized void setPublicKey(int pidx, String key) { publicKeys.put(pidx, key); }

	public synchronized String lastSmsCode() { return lastSmsCode; }

	public synchronized User user(String email) { return byEmail(email); }

	public synchronized Map<Long, Job> jobs() { return new LinkedHashMap<Long, Job>(jobs); }

	public synchronized Map<Integer, Offer> offers() { return new LinkedHashMap<Integer, Offer>(offers); }

	public synchronized List<Card> cards() { return new ArrayList<Card>(cards); }

	public synchronized List<JSONObject> calls() { return new ArrayList<JSONObject>(calls); }

	// ---- transport ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String endpoint = ex.getRequestURI().getPath().substring("/TaxiServer/".length());
		JSONObject answer;
		try {
			String method;
			JSONObject data;
			if ("GET".equals(ex.getRequestMethod())) {
				Map<String, String> q = query(ex);
				method = q.get("get");
				data = new JSONObject(q.containsKey("data") ? q.get("data") : "{}");
			} else {
				JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				method = body.getString("method");
				data = body.optJSONObject("data") != null ? body.optJSONObject("data") : new JSONObject();
			}
			synchronized (this) {
				User user = users.get(sessions.get(cookie(ex)));
				JSONObject result = dispatch(endpoint, String.valueOf(method), data, user, ex);
				answer = "providers".equals(endpoint) ? o("data", result) : o("retcode", 0, "data", result);
			}
		} catch (Fail f) {
			answer = o("retcode", f.code);
		} catch (Exception e) {
			byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(400, msg.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(msg); }
			return;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	/** A driver's photo, by the avatar name that driver_avatar gives: a square in a colour of its own. */
	private void avatar(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/avatar/".length());
		boolean known;
		synchronized (this) {
			known = vehicles.values().stream().anyMatch(v -> name.equals(v.avatar));
		}
		if (!known) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(name.hashCode() & 0x7f7f7f | 0x404040));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream os = ex.getResponseBody()) { png.writeTo(os); }
	}

	/** The request's query as name=value pairs, the values URL-decoded. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static String cookie(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Cookie");
		for (String part : h == null ? new String[0] : h.split(";"))
			if (part.trim().startsWith("TSESSION="))
				return part.trim().substring(9);
		return null;
	}

	private JSONObject dispatch(String endpoint, String m, JSONObject d, User u, HttpExchange ex) throws Exception {
		switch (endpoint) {
		case "user": return user(m, d, u, ex);
		case "booker": return booker(m, d, need(u));
		case "payment": return payment(m, d, need(u));
		case "live": return live(m, d);
		case "providers": return providers(m, d);
		default: throw new Fail(1);
		}
	}

	// ---- /TaxiServer/user ----

	private JSONObject user(String m, JSONObject d, User u, HttpExchange ex) throws Exception {
		switch (m) {
		case "login": {
			if (d.optInt("api") != 3)
				throw new Fail(0x10000);
			User f = byEmail(d.optString("email"));
			if (f == null)
				throw new Fail(0x20000);
			if (!f.password.equals(d.optString("pwd")))
				throw new Fail(0x30000);
			return session(f, ex);
		}
		case "register": {
			JSONObject c = d.getJSONObject("client");
			String email = c.optString("email").trim();
			if (d.optInt("api") != 3)
				throw new Fail(0x10000);
			if (!email.matches(EMAIL))
				throw new Fail(0x210000);
			if (byEmail(email) != null)
				throw new Fail(0x20000);
			if (d.optString("pwd").length() < 5)
				throw new Fail(0x220000);
			if (c.optString("first_name").trim().length() < 2)
				throw new Fail(0x230000);
			if (c.optString("last_name").trim().length() < 2)
				throw new Fail(0x240000);
			User n = addAccount(email, d.optString("pwd"), c.optString("first_name").trim(), c.optString("last_name").trim(), c.optString("phone"));
			n.country = c.optString("country");
			return session(n, ex);
		}
		case "requestpwdresetcode":
			if (byEmail(d.optString("email")) == null)
				throw new Fail(0x20000);
			return new JSONObject();
		case "requestsmscode": {
			User t = u != null ? u : users.get(d.optLong("id"));
			if (t == null)
				throw new Fail(2);
			if (t.phone == null || t.phone.isEmpty())
				throw new Fail(0x10000);
			t.smsCode = lastSmsCode = String.format("%04d", random.nextInt(10000));
			return new JSONObject();
		}
		case "verifyphone": {
			User t = need(u);
			if (t.smsCode == null || !t.smsCode.equals(d.optString("code")))
				throw new Fail(0x10000);
			t.smsCode = null;
			t.phoneStatus = 1;
			return o("profile", t.profile());
		}
		case "updateprofile": {
			User t = need(u);
			JSONObject c = d.getJSONObject("client");
			String email = c.optString("email", t.email).trim(), phone = c.optString("phone", t.phone);
			User other = byEmail(email);
			if (!email.matches(EMAIL))
				throw new Fail(0x210000);
			if (other != null && other != t)
				throw new Fail(0x20000);
			if (!phone.equals(t.phone))
				t.phoneStatus = 0;
			if (!email.equals(t.email))
				t.emailStatus = 0;
			t.email = email; t.phone = phone;
			t.firstName = c.optString("first_name", t.firstName); t.lastName = c.optString("last_name", t.lastName);
			t.country = c.optString("country", t.country);
			return o("profile", t.profile());
		}
		case "setfavorites":
			need(u).favorites = d.getJSONObject("favorites");
			return new JSONObject();
		case "logout":
			sessions.remove(cookie(ex));
			return new JSONObject();
		default: throw new Fail(1);
		}
	}

	private JSONObject session(User f, HttpExchange ex) {
		String token = new BigInteger(80, random).toString(36);
		sessions.put(token, f.id);
		ex.getResponseHeaders().add("Set-Cookie", "TSESSION=" + token + "; Path=/");
		return o("ts", tick(), "username", f.firstName + " " + f.lastName, "csession", o("id", nextId++),
				"profile", f.profile(), "accs", f.accs, "favorites", f.favorites);
	}

	// ---- /TaxiServer/booker ----

	private JSONObject booker(String m, JSONObject d, User u) throws Exception {
		switch (m) {
		case "addjob": {
			JSONObject job = d.getJSONObject("job"), pay = d.optJSONObject("payment");
			JSONObject route = job.optJSONObject("route"), from = route == null ? null : route.optJSONObject("from");
			if (companies.get(job.optInt("company_id")) == null || from == null || !isSet(from))
				throw new Fail(0x10000);
			if (pay != null && "card".equals(pay.optString("type")) && card(u, pay.optLong("card_id")) == null)
				throw new Fail(0x10000);
			long when = 0, now = System.currentTimeMillis();
			if (job.optString("when_text").length() > 0) {
				when = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(job.getString("when_text")).getTime();
				if (when + 60000 < now)
					throw new Fail(0x40000);
				if (when > now + 30 * 86400000L)
					throw new Fail(0x50000);
			} else {
				for (Job j : mine(u))
					if (active(j) && j.json.optLong("when") == 0)
						throw new Fail(0x30000);
			}
			Job j = newJob(u, job, job.optInt("company_id"), when, pay);
			return o("job", j.json, "ts", j.updated);
		}
		case "offerjob": {
			Offer of = new Offer((int) nextId++, u.id, d.getInt("cid"), d.getInt("vid"), d.optJSONObject("job"), d.optJSONObject("sts"));
			offers.put(of.id, of);
			if (!vehicles.containsKey(key(of.cid, of.vid))) {
				of.state = 1; of.reply = 11;
			}
			return o("offerid", of.id);
		}
		case "canceloffer": {
			Offer of = offers.get(d.optInt("offerid"));
			if (of == null || of.userId != u.id)
				throw new Fail(4);
			if (of.state == 0) {
				of.state = 1; of.reply = 3;
			}
			return o("offerid", of.id);
		}
		case "pendingjob": {
			long ts = d.optLong("ts"), ajts = d.optLong("ajts", ts);
			JSONObject r = o("ts", tick());
			Offer latest = null;
			for (Offer of : offers.values())
				if (of.userId == u.id)
					latest = of;
			if (latest != null) {
				JSONArray replies = new JSONArray();
				if (latest.reply != 0)
					replies.put(o("cid", latest.cid, "vid", latest.vid, "reply", latest.reply));
				set(r, "pjob", o("offerid", latest.id, "state", latest.state, "jid", latest.jobId, "replies", replies));
			}
			Job aj = jobs.get(d.optLong("ajib"));
			if (aj != null && aj.userId == u.id) {
				JSONObject act = new JSONObject();
				Vehicle v = vehicleOf(aj);
				if (aj.updated > ajts)
					set(act, "job", aj.json);
				if (v != null)
					set(act, "vloc", a(v.cid, v.vid, e6(v.lon), e6(v.lat)));
				set(r, "active", act);
			}
			Job changed = null;
			for (Job j : mine(u))
				if (j != aj && j.updated > ts && (changed == null || j.updated > changed.updated))
					changed = j;
			if (changed != null)
				set(r, "cjob", changed.json);
			return r;
		}
		case "canceljob": {
			Job j = own(u, d.optLong("jid"));
			if (!active(j))
				throw new Fail(4);
			setJobState(j.id, CANCELLED, j.json.optJSONObject("state").optInt("state"));
			return o("job", j.json, "ts", j.updated);
		}
		case "updateroute": {
			Job j = own(u, d.optLong("id"));
			set(j.json, "route", d.getJSONObject("route"));
			price(j);
			touch(j);
			return o("job", j.json, "ts", j.updated);
		}
		case "openjobs": {
			long ts = d.optLong("ts");
			JSONArray list = new JSONArray();
			for (Job j : mine(u))
				if (ts == 0 ? active(j) : j.updated > ts)
					list.put(j.json);
			return o("ts", tick(), "jobs", list);
		}
		case "openjobtimes": {
			JSONArray list = new JSONArray();
			for (Job j : mine(u))
				if (active(j))
					list.put(o("id", j.id, "company_id", j.json.optInt("company_id"), "ewhen", pickupEstimate(j) / 1000));
			return o("jobs", list);
		}
		case "closedjobs": {
			JSONArray list = new JSONArray();
			for (Job j : mine(u))
				if (!active(j))
					list.put(j.json);
			return o("ts", tick(), "jobs", list);
		}
		case "jobrating": {
			Job j = own(u, d.optLong("job_id"));
			return o("job_rating", o("job_id", j.id, "rating", j.rating, "comment", j.comment));
		}
		case "setjobrating": {
			JSONObject r = d.getJSONObject("job_rating");
			Job j = own(u, r.optLong("job_id"));
			j.rating = r.optInt("rating");
			j.comment = r.optString("comment", "");
			return o("job_id", j.id);
		}
		case "job_driver": {
			Vehicle v = vehicleOf(own(u, d.optLong("job_id")));
			if (v == null || v.driverId == 0)
				throw new Fail(1);
			return o("driver", driver(v));
		}
		case "driver_avatar":
			for (Vehicle v : vehicles.values())
				if (v.driverId != 0 && v.driverId == d.optLong("driver_id") && v.avatar != null)
					return o("avatar", v.avatar);
			throw new Fail(1);
		case "assignedvinfos":
			return vinfos(d);
		default: throw new Fail(1);
		}
	}

	private Job newJob(User u, JSONObject job, int cid, long when, JSONObject pay) {
		Job j = new Job(nextId++, u.id, job, pay);
		long now = System.currentTimeMillis();
		set(job, "id", j.id); set(job, "company_id", cid); set(job, "when", when); set(job, "filed", now);
		set(job, "tzo", TimeZone.getDefault().getOffset(when == 0 ? now : when));
		set(job, "client", o("id", u.id, "name", u.firstName + " " + u.lastName, "phone", u.phone));
		set(job, "state", o("status", ACTIVE, "state", 0, "vehicle", 0));
		set(job, "stimes", o("start", now / 1000, "arv", 0, "pob", 0, "drp", 0, "clo", 0));
		if (job.optJSONObject("extra") == null)
			set(job, "extra", o("info", "", "tags", new JSONObject()));
		if (job.optJSONObject("account") == null)
			set(job, "account", new JSONObject());
		price(j);
		jobs.put(j.id, j);
		touch(j);
		return j;
	}

	/** Puts the fare estimate for the job's route into extra.tags.fare, as the app reads it. */
	private void price(Job j) {
		Company c = companies.get(j.json.optInt("company_id"));
		JSONObject extra = j.json.optJSONObject("extra"), tags = extra.optJSONObject("tags");
		if (tags == null)
			set(extra, "tags", tags = new JSONObject());
		if (c != null)
			set(tags, "fare", o("price", fare(c, j.json.optJSONObject("route")), "currency", c.currency, "type", 0));
	}

	private long pickupEstimate(Job j) {
		long when = j.json.optLong("when"), now = System.currentTimeMillis();
		Vehicle v = vehicleOf(j);
		JSONObject from = j.json.optJSONObject("route").optJSONObject("from");
		return when > now ? when : now + (v == null ? 0 : travelMs(v, from));
	}

	// ---- /TaxiServer/live (and booker/assignedvinfos) ----

	private JSONObject live(String m, JSONObject d) throws JSONException {
		if ("vinfos".equals(m))
			return vinfos(d);
		if (!"vlocs".equals(m))
			throw new Fail(1);
		JSONObject b = d.getJSONObject("bounds");
		double[] p = point(b.get("min")), q = point(b.get("max"));
		double minLon = Math.min(p[0], q[0]), maxLon = Math.max(p[0], q[0]);
		double minLat = Math.min(p[1], q[1]), maxLat = Math.max(p[1], q[1]);
		int cid = d.optInt("cid"), refLon = e6(minLon), refLat = e6(minLat);
		JSONArray list = new JSONArray();
		for (Vehicle v : vehicles.values())
			if ((cid <= 0 || v.cid == cid) && v.lon >= minLon && v.lon <= maxLon && v.lat >= minLat && v.lat <= maxLat)
				list.put(a(v.cid, v.vid, e6(v.lon) - refLon, e6(v.lat) - refLat));
		return o("ref", a(refLon, refLat), "vlocs", list);
	}

	/** A bounds corner, as [lonE6, latE6] or {lat, lon} in degrees; returns {lon, lat}. */
	private static double[] point(Object p) throws JSONException {
		if (p instanceof JSONArray)
			return new double[] { ((JSONArray) p).getInt(0) / 1e6, ((JSONArray) p).getInt(1) / 1e6 };
		return new double[] { ((JSONObject) p).getDouble("lon"), ((JSONObject) p).getDouble("lat") };
	}

	private JSONObject vinfos(JSONObject d) throws JSONException {
		JSONArray co = new JSONArray(), req = d.getJSONArray("co");
		for (int i = 0; i < req.length(); i++) {
			int cid = req.getJSONObject(i).getInt("cid");
			JSONArray vids = req.getJSONObject(i).getJSONArray("vids"), vs = new JSONArray();
			for (int k = 0; k < vids.length(); k++) {
				Vehicle v = vehicles.get(key(cid, vids.getInt(k)));
				if (v != null) {
					Company c = companies.get(cid);
					JSONObject vj = o("uid", v.driverId, "cid", cid, "vid", v.vid, "num", v.vid, "vtype", v.vtype, "f", 0,
							"callsign", v.callsign, "tags", o("pidx", c == null ? 0 : c.pidx, "coname", c == null ? "" : c.name, "type", v.body, "color", v.color));
					if (v.driverId != 0)
						set(vj, "driver", driver(v));
					vs.put(vj);
				}
			}
			co.put(o("cid", cid, "name", companies.containsKey(cid) ? companies.get(cid).name : "", "vs", vs));
		}
		return o("co", co);
	}

	private static JSONObject driver(Vehicle v) {
		return o("id", v.driverId, "cid", v.cid, "first_name", v.driverFirstName, "last_name", v.driverLastName,
				"phone_number", v.driverPhone, "cat", 15);
	}

	// ---- /TaxiServer/providers (answer is {"data":...}, no retcode; no session needed) ----

	private JSONObject providers(String m, JSONObject d) {
		if ("call".equals(m)) {
			JSONObject call = d.optJSONObject("providercall");
			set(call, "id", nextId++);
			calls.add(call);
			return o("call", call);
		}
		if (!"caps".equals(m) && !"query".equals(m))
			throw new Fail(1);
		JSONObject job = d.optJSONObject("job");
		JSONObject route = job != null && job.optJSONObject("route") != null ? job.optJSONObject("route")
				: o("from", d.optJSONObject("location"), "to", d.optJSONObject("tolocation"));
		JSONArray providers = new JSONArray(), pcaps = new JSONArray(), infos = new JSONArray();
		JSONObject procs = new JSONObject();
		long now = tick();
		int cid = d.optInt("cid");
		for (Company c : companies.values()) {
			if (cid > 0 && c.cid != cid)
				continue;
			providers.put(o("id", c.providerId, "idx", c.pidx, "name", c.name, "number", c.phone, "did", c.cid,
					"location", o("lat", c.lat, "lon", c.lon), "currency", a(c.currency), "ts", now));
			JSONArray types = new JSONArray(), versions = new JSONArray();
			Set<String> seen = new HashSet<String>();
			Vehicle nearest = null;
			for (Vehicle v : vehicles.values()) {
				if (v.cid != c.cid)
					continue;
				if (seen.add("t" + v.vtype))
					types.put(o("id", v.vtype, "name", c.typeNames.containsKey(v.vtype) ? c.typeNames.get(v.vtype) : "Type " + v.vtype));
				if (seen.add(v.vtype + "/" + v.seats + "/" + v.luggage + "/" + v.wc))
					versions.put(o("type", v.vtype, "seats", v.seats, "luggage", v.luggage, "wc", v.wc));
				if (nearest == null || travelMs(v, route.optJSONObject("from")) < travelMs(nearest, route.optJSONObject("from")))
					nearest = v;
			}
			pcaps.put(o("company_id", c.cid, "pidx", c.pidx, "vehicle_types", types, "vehicle_versions", versions));
			JSONObject info = o("pid", c.providerId, "fare", o("price", fare(c, route), "currency", c.currency, "type", 0));
			if (nearest != null)
				set(info, "slot", o("ewhen", now + travelMs(nearest, route.optJSONObject("from")), "tzo", TimeZone.getDefault().getOffset(now)));
			infos.put(info);
			set(procs, String.valueOf(c.pidx), c.processor);
		}
		if ("caps".equals(m))
			return o("ts", now, "pcaps", pcaps, "providers", providers);
		return o("ts", now, "splash", 0, "providers", providers, "infos", infos, "cardpay", o("pidx_to_proc", procs));
	}

	// ---- /TaxiServer/payment ----

	private JSONObject payment(String m, JSONObject d, User u) throws Exception {
		long now = System.currentTimeMillis();
		switch (m) {
		case "public-key": {
			int pidx = d.optInt("pidx");
			String key = publicKeys.containsKey(pidx) ? publicKeys.get(pidx)
					: Base64.getEncoder().encodeToString(((RSAPublicKey) rsa().getPublic()).getModulus().toByteArray());
			return o("pidx", pidx, "payment_public_key", key);
		}
		case "processor-data": {
			RSAPublicKey k = (RSAPublicKey) rsa().getPublic();
			return o("public_rsa_modulus", k.getModulus().toString(16), "public_rsa_exponent", k.getPublicExponent().toString(16));
		}
		case "registercard": {
			if (!cardsAccepted)
				throw new Fail(0x400000);
			// A gateway's token, the card data as an object, or (PayU SOAP) that object as a string.
			Object token = d.opt("token");
			if (token instanceof String && ((String) token).startsWith("{"))
				token = new JSONObject((String) token);
			String number = null;
			if (token instanceof JSONObject)
				{ String c = ((JSONObject) token).optString("cardnumber"); number = c.startsWith("eCrypted:") ? decrypt("RSA/ECB/PKCS1Padding", c.substring(9)) : c; token = ((JSONObject) token).opt("token"); }
			// As the real server asks the gateway for the card behind its token.
			String[] issued = CardChecks.card(String.valueOf(token));
			if (issued != null)
				number = issued[0];
			if (number == null || number.length() < 4)
				throw new Fail(0x100000);
			Company c = companies.get(d.optInt("company_id"));
			JSONObject card = o("id", nextId++, "brand", d.optString("brand", issued != null ? issued[1] : "card"), "masked_number",
					"XXXXXXXXXXXX" + number.substring(number.length() - 4), "merchant_name", c == null ? "" : c.name,
					"processor", d.optInt("processor"), "company_id", d.optInt("company_id"));
			cards.add(new Card(u.id, card));
			return o("card", card);
		}
		case "getregisteredcard": {
			JSONArray list = new JSONArray();
			for (Card c : cards)
				if (c.userId == u.id)
					list.put(c.json);
			return o("cards", list);
		}
		case "unregistercard": {
			Card c = card(u, d.optLong("card_id"));
			if (c == null)
				throw new Fail(4);
			cards.remove(c);
			return o("card_id", c.json.optLong("id"));
		}
		case "payment-request": {
			Job j = charged(u, d);
			return o("processor", company(j) == null ? 0 : company(j).processor, "request", charge(j, false), "cps", cps(j));
		}
		case "payment-state":
			return o("cps", cps(charged(u, d)));
		case "payment-receipt": {
			Job j = charged(u, d);
			if (j.payStatus != 8)
				throw new Fail(1);
			return o("receipt", charge(j, true), "cps", cps(j));
		}
		case "accept-payment": {
			Job j = charged(u, d);
			if (j.payStatus != 2)
				throw new Fail(4);
			j.payClosed = j.payTs = now;
			if (!cardsAccepted || !securityCodeOk(d.optJSONObject("extra"))) {
				j.payStatus = 101;
				throw new Fail(0x400000);
			}
			j.payTip = d.optLong("extra_amount");
			j.payStatus = 8;
			j.payToken = new BigInteger(40, random).toString(36).toUpperCase();
			return o("cps", cps(j));
		}
		case "deny-payment": {
			Job j = charged(u, d);
			if (j.payStatus != 2)
				throw new Fail(4);
			j.payStatus = 21;
			j.payClosed = j.payTs = now;
			return o("cps", cps(j));
		}
		case "payment-history": {
			JSONArray list = new JSONArray();
			for (Job j : mine(u))
				if (j.payStatus != 0)
					list.put(o("job_id", j.id, "ts_closed", j.payClosed, "ts_requested", j.payRequested,
							"total_amount", j.payAmount + j.payTip, "status", j.payStatus, "company_name", company(j) == null ? "" : company(j).name));
			return o("jobcardpaymeta", list);
		}
		default: throw new Fail(1);
		}
	}

	private Job charged(User u, JSONObject d) {
		Job j = own(u, d.optLong("job_id"));
		if (j.payStatus == 0)
			throw new Fail(1);
		return j;
	}

	private JSONObject cps(Job j) {
		return o("client_id", j.userId, "company_id", j.json.optInt("company_id"), "driver_id", driverId(j),
				"status", j.payStatus, "job_id", j.id, "timestamp", j.payTs);
	}

	/** The payment request (receipt = false) or the receipt of a job's card payment. */
	private JSONObject charge(Job j, boolean receipt) {
		JSONObject route = j.json.optJSONObject("route"), card = payCard(j) == null ? new JSONObject() : payCard(j).json;
		long when = j.json.optLong("when");
		JSONObject r = o("job_id", j.id,
				"charge_details", o("currency", company(j) == null ? "" : company(j).currency, "brand_card", card.optString("brand"),
						"masked_card", card.optString("masked_number"), "base_amount", j.payAmount, "extra_amount", j.payTip,
						"total_amount", j.payAmount + j.payTip),
				"company_details", o("name", company(j) == null ? "" : company(j).name),
				"trip_details", o("pick_up", route.optString("from_text"), "drop_off", route.optString("to_text"),
						"pick_up_time", when != 0 ? when : j.json.optLong("filed")));
		if (receipt)
			return set(set(set(r, "client_id", j.userId), "driver_id", driverId(j)), "token", j.payToken);
		return set(r, "timestamp", j.payRequested);
	}

	/** The card booked with the job, else the client's first card fitting the company's processor. */
	private Card payCard(Job j) {
		User u = users.get(j.userId);
		if (j.payment != null && "card".equals(j.payment.optString("type")))
			return card(u, j.payment.optLong("card_id"));
		Company c = company(j);
		for (Card k : cards)
			if (k.userId == u.id && c != null && k.json.optInt("processor") == c.processor
					&& (k.json.optInt("company_id") == -1 || k.json.optInt("company_id") == c.cid))
				return k;
		return null;
	}

	/** Reads the security code the app sent (AES key wrapped with the processor-data RSA key). */
	private boolean securityCodeOk(JSONObject extra) {
		if (extra == null)
			return true;
		try {
			String aesKey = decrypt("RSA/ECB/NoPadding", extra.getString("secret")).replace("\0", "");
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"));
			return new String(aes.doFinal(Base64.getDecoder().decode(extra.getString("cvv"))), StandardCharsets.UTF_8).matches("\\d{3,4}");
		} catch (Exception e) {
			return false;
		}
	}

	private String decrypt(String transformation, String base64) {
		try {
			Cipher c = Cipher.getInstance(transformation);
			c.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return null;
		}
	}

	private KeyPair rsa() throws Exception {
		if (rsa == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
		}
		return rsa;
	}

	// ---- helpers ----

	private User need(User u) {
		if (u == null)
			throw new Fail(2);
		return u;
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	private Card card(User u, long id) {
		for (Card c : cards)
			if (c.userId == u.id && c.json.optLong("id") == id)
				return c;
		return null;
	}

	private Job own(User u, long id) {
		Job j = jobs.get(id);
		if (j == null || j.userId != u.id)
			throw new Fail(4);
		return j;
	}

	private List<Job> mine(User u) {
		List<Job> list = new ArrayList<Job>();
		for (Job j : jobs.values())
			if (j.userId == u.id)
				list.add(j);
		return list;
	}

	private Company company(Job j) { return companies.get(j.json.optInt("company_id")); }

	private Vehicle vehicleOf(Job j) {
		int vid = j.json.optJSONObject("state").optInt("vehicle");
		return vid == 0 ? null : vehicles.get(key(j.json.optInt("company_id"), vid));
	}

	private long driverId(Job j) { return vehicleOf(j) == null ? 0 : vehicleOf(j).driverId; }

	private static boolean active(Job j) { return (j.json.optJSONObject("state").optInt("status") & ACTIVE) != 0; }

	private static boolean isSet(JSONObject point) { return point.optDouble("lat", 0) != 0 || point.optDouble("lon", 0) != 0; }

	private static long key(int cid, int vid) { return cid * 1000000000L + vid; }

	private static int e6(double degrees) { return (int) Math.round(degrees * 1e6); }

	/** Base fare plus the per-km rate over the route's "dist" (metres), else the straight line from-to. */
	private static double fare(Company c, JSONObject route) {
		JSONObject f = route == null ? null : route.optJSONObject("from"), t = route == null ? null : route.optJSONObject("to");
		double km = route != null && route.optDouble("dist", 0) > 0 ? route.optDouble("dist", 0) / 1000
				: f == null || t == null || !isSet(f) || !isSet(t) ? 0 : meters(f.optDouble("lat"), f.optDouble("lon"), t.optDouble("lat"), t.optDouble("lon")) / 1000;
		return Math.round((c.baseFare + c.perKm * km) * 100) / 100.0;
	}

	/** Driving time at 30 km/h from the vehicle to point ({lat, lon}). */
	private static long travelMs(Vehicle v, JSONObject point) {
		return point == null ? 0 : (long) (meters(v.lat, v.lon, point.optDouble("lat"), point.optDouble("lon")) / CITY_SPEED * 1000);
	}

	public static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Strictly increasing server clock (ms), so every change gets a newer timestamp. */
	private long tick() { return lastTick = Math.max(System.currentTimeMillis(), lastTick + 1); }

	private void touch(Job j) { j.updated = tick(); }

	private static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			set(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	private static JSONArray a(Object... values) {
		JSONArray array = new JSONArray();
		for (Object v : values)
			array.put(v);
		return array;
	}

	private static JSONObject set(JSONObject j, String key, Object value) {
		try {
			return j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
