/*
 * Holds one call record and turns it into a JSONObject for sending or storing. The public static
 * key names pick the JSON keys, and toJson writes each field under its key, nesting both positions
 * through GeoPoint.toJson.
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class Call {
	/**
	 * These keys are mutable statics, so assigning one changes the key used by every later toJson
	 * call on any instance.
	 */
	public static String idKey = "id";
	public static String providerIdKey = "providerid";
	public static String userIdKey = "userid";
	public static String tokenKey = "token";
	public static String locationKey = "location";
	public static String fromTypeKey = "fromtype";
	public static String toLocationKey = "tolocation";
	public static String toTypeKey = "totype";
	public static String indexKey = "index";
	public static String callTypeKey = "calltype";
	public static String timestampKey = "timestamp";
	public static String localTimestampKey = "localtimestamp";
	public static String storeKey = "store";

	public long id				= 0;
	public long providerId		= 0;
	public long userId			= 0;
	public String token			= "";
	public GeoPoint location	= new GeoPoint(0.0, 0.0);
	/**
	 * The type and index fields start at -1 and are written as -1 unless the caller sets them.
	 */
	public int fromType			= -1;
	public GeoPoint toLocation	= new GeoPoint(0.0, 0.0);
	public int toType			= -1;
	public int index			= -1;
	public int callType			= -1;
	public long timestamp		= 0;
	public long localTimestamp	= 0;
	public int store			= 0;

	/**
	 * A JSONException from put is printed and the object built so far is returned, so callers can
	 * receive partial JSON instead of an exception.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(Call.idKey, this.id);
			json.put(Call.providerIdKey, this.providerId);
			json.put(Call.userIdKey, this.userId);
			json.put(Call.tokenKey, this.token);
			json.put(Call.locationKey, this.location.toJson());
			json.put(Call.fromTypeKey, this.fromType);
			json.put(Call.toLocationKey, this.toLocation.toJson());
			json.put(Call.toTypeKey, this.toType);
			json.put(Call.indexKey, this.index);
			json.put(Call.callTypeKey, this.callType);
			json.put(Call.timestampKey, this.timestamp);
			json.put(Call.localTimestampKey, this.localTimestamp);
			json.put(Call.storeKey, this.store);

		} catch (JSONException e) {
			System.out.println("JSONException: " + e.toString());
		}
		return json;
	}
}
