/*
 * Holds one route leg: a start and an optional end GeoPoint with labels, estimated duration,
 * distance, optional route points and a raw "ext" object. The JSON constructor sets defaults and
 * then parses, and toJson writes the same keys back, adding route points and ext only when they
 * are present.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.devicetracker.route.RouteData;

public final class Leg {
	public GeoPoint from;
	public String fromText;
	public GeoPoint to;
	public String toText;
	public JSONObject ext;
	public RouteData extra;
	public ArrayList<Integer> routePoints;
	public int estimatedDuration;
	public float distance;

	public Leg() {
		this.from = new GeoPoint();
		this.to = new GeoPoint();
		this.ext = null;
		this.extra = null;
		this.routePoints = null;
		this.estimatedDuration = 0;
		this.distance = 0;
	}

	public Leg(JSONObject json) throws JSONException {
		this.from = new GeoPoint();
		this.to = new GeoPoint();
		this.ext = null;
		this.extra = null;
		this.routePoints = null;
		this.estimatedDuration = 0;
		fromJson(json);
	}

	private void fromJson(JSONObject legJson) throws JSONException {
		this.from.fromJson(legJson.getJSONObject("from"));
		this.fromText = legJson.optString("from_text");

		JSONObject toJson = legJson.optJSONObject("to");

		if (toJson != null) {
			this.to.fromJson(toJson);
			this.toText = legJson.optString("to_text");
		} else {
			// Without a "to" object the end point is replaced by a fresh GeoPoint and the label is
			// set to an empty string rather than left unset.
			this.to = new GeoPoint();
			this.toText = "";
		}

		this.estimatedDuration = legJson.optInt("edur");

		// A missing "dist" gives 0, and the double is narrowed to float.
		this.distance = (float) legJson.optDouble("dist", 0);

		JSONArray routePoints = legJson.optJSONArray("route_points");

		if (routePoints != null) {
			// Reuses an existing list by clearing it, so parsing again replaces the points instead
			// of appending to them.
			if (this.routePoints != null) {
				this.routePoints.clear();
			} else {
				this.routePoints = new ArrayList<Integer>();
			}
			for (int i = 0; i < routePoints.length(); i++) {
				// Each degree value is multiplied by E6Point.DEGREE_SCALE and truncated to int,
				// and toJson divides by the same scale to turn it back.
				this.routePoints.add((int) (routePoints.getDouble(i) * E6Point.DEGREE_SCALE));
			}
		}

		this.ext = legJson.optJSONObject("ext");

		if (this.ext != null) {
			// Only a fresh RouteData is created here; the JSON itself stays in ext, and that is
			// what toJson writes back.
			this.extra = new RouteData();
		}

	}

	public final JSONObject toJson() throws JSONException {
		JSONObject legJson = new JSONObject();
		legJson.put("from", from.toJson());
		legJson.put("from_text", fromText);
		legJson.put("to", to.toJson());
		legJson.put("to_text", toText);
		legJson.put("edur", estimatedDuration);
		legJson.put("dist", distance);

		// The key is left out when no points were parsed, so a leg read without "route_points" is
		// written back without it.
		if (this.routePoints != null) {
			JSONArray array = new JSONArray();

			for (int i : this.routePoints) {
				array.put(i / E6Point.DEGREE_SCALE);
			}
			legJson.put("route_points", array);
		}

		if (this.ext != null) {
			legJson.put("ext", this.ext);
		}

		return legJson;
	}

}
