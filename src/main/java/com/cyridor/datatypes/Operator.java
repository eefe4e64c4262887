/*
 * Holds an operator record that fromJson fills from a server JSON object. Each scalar field, the
 * nested rating, and the currency, payment and extras arrays are read leniently with opt* calls,
 * so missing keys give defaults instead of exceptions.
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

public final class Operator{
	/**
	 * fromJson reads short literal keys such as "idx" and "ts" rather than these constants.
	 */
	public static String indexKey = "index";
	public static String idKey = "id";
	public static String numberKey = "number";
	public static String jsonKey = "json";
	public static String timestampKey	= "timestamp";

	public long id				= 0;
	public int index			= 0;
	public String name 			= "";
	public String number 		= "";
	public int affiliate		= 0;
	public Date timestamp		= new Date();
	public int districtId		= 0;
	public String country 		= "";
	public String city 			= "";
	public GeoPoint location	= new GeoPoint(0.0, 0.0);
	public Rating rating		= new Rating();
	public String[] extras 		= new String[0];
	public String[] currencies 	= new String[0];
	public int[] payments 		= new int[0];
	public String message 		= "";
	public String email 		= "";
	public String website 		= "";
	public String address 		= "";
	public int category 		= -1;

	/**
	 * Missing keys give 0, an empty string, or -1 for the category, so an empty object resets most
	 * fields.
	 */
	public final void fromJson(final JSONObject json) {
		this.category = json.optInt("cat",-1);
		this.id = json.optLong("id");
		this.index = json.optInt("idx");
		this.name = json.optString("name");
		this.number = json.optString("number");
		// The existing Date is updated in place, so anyone holding a reference to timestamp sees
		// the new time.
		this.timestamp.setTime(json.optLong("ts"));
		this.affiliate = json.optInt("afl");
		this.districtId = json.optInt("did");
		this.country = json.optString("country");
		this.city = json.optString("city");
		this.location.fromJson(json.optJSONObject("location"));
		final JSONObject ratingJson = json.optJSONObject("rating");
		if (ratingJson != null) {
			this.rating.value = ratingJson.optInt("value");
			this.rating.service = ratingJson.optInt("service");
			// The server key "ratings" maps to the count field.
			this.rating.count = ratingJson.optInt("ratings");
		} else {
			// With no rating object, all three values are zeroed so nothing is carried over from
			// an earlier call.
			this.rating.value = 0;
			this.rating.service = 0;
			this.rating.count = 0;
		}
		this.currencies = JsonArrays.toStringArray(json.optJSONArray("currency"));
		final JSONArray payment = json.optJSONArray("payment");
		if (payment == null) {
			this.payments = new int[0];
		} else {
			final ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < payment.length(); i++) {
				// optInt gives 0 for a non-numeric element, so [1, "x", 3] becomes {1, 0, 3}.
				final int val = payment.optInt(i);
				list.add(val);
			}
			this.payments = new int[list.size()];
			for (int i = 0; i < this.payments.length; i++) {
				this.payments[i] = list.get(i);
			}
		}
		this.extras = JsonArrays.toStringArray(json.optJSONArray("extras"));
		this.message = json.optString("message");
		this.email = json.optString("email");
		this.website = json.optString("website");
		this.address = json.optString("address");
	}
};
