package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;

public final class Waypoint {
	public int segmentId = 0;
	public int segmentType = 0;
	public E6Point offset = new E6Point();

	/**
	 * The array holds [segmentId, segmentType, lonDelta, latDelta], longitude before latitude. For
	 * example, base lonE6 1000 plus 5 gives 1005.
	 */
	public Waypoint(JSONArray src, E6Point base) throws JSONException {
		segmentId = src.getInt(0);
		segmentType = src.getInt(1);
		offset.lonE6 = base.lonE6 + src.getInt(2);
		offset.latE6 = base.latE6 + src.getInt(3);
	}

	public Waypoint() {}
}
