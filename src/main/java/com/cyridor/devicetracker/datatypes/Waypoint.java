package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;

public final class Waypoint {
	public int companyId = 0;
	public int vehicleId = 0;
	public E6Point position = new E6Point();

	/**
	 * The array holds [companyId, vehicleId, lonDelta, latDelta], longitude before latitude. For
	 * example, base lonE6 1000 plus 5 gives 1005.
	 */
	public Waypoint(JSONArray src, E6Point base) throws JSONException {
		companyId = src.getInt(0);
		vehicleId = src.getInt(1);
		position.lonE6 = base.lonE6 + src.getInt(2);
		position.latE6 = base.latE6 + src.getInt(3);
	}

	public Waypoint() {}
}
