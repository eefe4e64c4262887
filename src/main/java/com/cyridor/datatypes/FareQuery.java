/*
 * Builds the request for a fare lookup from a departure stop, an optional arrival stop and a
 * digest, then serializes it with toJson. The constructor copies position, fix provider, accuracy
 * and node type from the departure node, and fills in the destination only when one is known. The
 * fields id, providers and timestamp are not set by the constructor and stay 0 unless a caller
 * assigns them.
 */
package com.cyridor.datatypes;

import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class FareQuery {
	public static String idKey = "id";
	public static String userIdKey = "userid";
	public static String fixTypeKey = "fixtype";
	public static String fromTypeKey = "fromtype";
	public static String toTypeKey = "totype";
	public static String locationKey = "location";
	public static String toLocationKey = "tolocation";
	public static String accuracyKey = "accuracy";
	public static String providersKey = "providers";
	public static String timestampKey = "timestamp";
	public static String digestKey = "digest";
	public static String prxKey = "prx";

	public long userId = 0;
	public int fixType = -1;
	public int fromType = -1;
	public int toType = -1;
	public long id = 0;
	public GeoPoint location = new GeoPoint(0.0, 0.0);
	public GeoPoint toLocation = new GeoPoint(0.0, 0.0);
	public float accuracy = 0;
	public int providers = 0;
	public long timestamp = 0;
	public String digest = "";
	/**
	 * score, rank and level are never written by toJson.
	 */
	public int score;
	public int rank;
	public int level;
	public float prx = 0;

	public FareQuery(){
	}

	/**
	 * depart and its node and fix are used without null checks, so depart must be non-null and
	 * fully populated.
	 */
	public FareQuery(long userId, String digest, StopHolder depart, StopHolder arrive, float prx) {
		this.userId = userId;
		this.digest = digest;
		this.location = depart.getNode().getFix().getPosition();
		this.fixType = depart.getNode().getFix().getProvider();
		this.accuracy = depart.getNode().getFix().getAccuracy();
		this.fromType = depart.getNode().getType();
		this.prx = prx;
		// the destination is only recorded when it has coordinates
		if (arrive != null && arrive.getNode()!=null && arrive.getNode().getFix().getPosition().isSet()){
			this.toLocation = arrive.getNode().getFix().getPosition();
			this.toType = arrive.getNode().getType();
		}
	}


	public final JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put(idKey, this.id);
			json.put(userIdKey, this.userId);
			json.put(fixTypeKey, this.fixType);
			json.put(fromTypeKey, this.fromType);
			json.put(toTypeKey, this.toType);
			json.put(locationKey, this.location.toJson());
			json.put(toLocationKey, this.toLocation.toJson());
			json.put(accuracyKey, this.accuracy);
			json.put(providersKey, this.providers);
			json.put(timestampKey, this.timestamp);
			json.put(digestKey, this.digest);
			// The cast truncates toward zero, so a prx of 3.9 is sent as 3.
			json.put(prxKey, (int)this.prx);


		} catch (JSONException e) {
			System.out.println("JSONException: " + e.toString());
		}
		return json;
	}
}
