/*
 * Parses a vehicle's status JSON into ids, type, flags, callsign, a tags object and an optional
 * Driver, and provides static helpers that pack a whole part and a fraction into one long.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class VehicleStatus {
	/**
	 * combine stores whole * 1e9 + fraction, and the two getters reverse it: combine(3, 42) gives
	 * 3000000042, getWholePart returns 3 and getFractionPart returns 42.
	 */
	private static long UNIT_SCALE = 1000 * 1000 * 1000;

	public static int getWholePart(long f) {
		return (int) (f / UNIT_SCALE);
	}

	public static long combine(int whole, int fraction) {
		return (whole * UNIT_SCALE) + fraction;
	}

	public static int getFractionPart(long f) {
		return (int) (f % UNIT_SCALE);
	}

	public int vehicleType;
	public int userId = 0;
	public int companyId = 0;
	public int vehicleId = 0;
	public int vehicleNumber = 0;
	public JSONObject tags = new JSONObject();
	public int flags = 0;
	public String callsign = "";
	public Driver driver;

	public final int getPidx() {
		// Reads "pidx" from the tags object, giving 0 when it is absent.
		return tags.optInt("pidx", 0);
	}

	public final void fromJson(JSONObject statusinfo) throws JSONException {
		this.userId = statusinfo.optInt("uid", 0);
		this.companyId = statusinfo.getInt("cid");
		this.vehicleId = statusinfo.getInt("vid");
		// When "num" is absent the vehicle number falls back to the vehicle id just parsed.
		this.vehicleNumber = statusinfo.optInt("num", this.vehicleId);
		this.vehicleType = statusinfo.optInt("vtype");

		this.flags = statusinfo.optInt("f", 0);

		this.callsign = statusinfo.getString("callsign");
		this.tags = statusinfo.getJSONObject("tags");
		// Cleared first, so a status without "driver" does not keep a driver from an earlier
		// parse.
		this.driver = null;

		JSONObject jsonDriver = statusinfo.optJSONObject("driver");
		if (jsonDriver != null) {
			this.driver = new Driver(jsonDriver);
		}

	}

}
