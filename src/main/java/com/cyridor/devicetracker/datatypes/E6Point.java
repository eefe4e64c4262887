/*
 * Coordinate stored as integer millionths of a degree. It converts to and from double degrees and
 * GeoPoint, and to and from a two-element JSON array in [lon, lat] order.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;

public final class E6Point {
	
	/**
	 * Degrees times this give E6 units; for example, 12.345678 degrees gives 12345678.
	 */
	public static double DEGREE_SCALE = 1000000.0D;
	public int latE6 = 0;
	public int lonE6 = 0;
	
	public E6Point() {}
	
	public E6Point(double lon, double lat) {
		setDegrees(lon, lat);
	}
	
	/**
	 * Takes longitude first, matching the JSON array order.
	 */
	public E6Point(int nlon, int nlat) {
		this.latE6 = nlat;
		this.lonE6 = nlon;
	}
	
	public E6Point(GeoPoint point) {
		setDegrees(point.lon, point.lat);
	}
	
	public E6Point(JSONArray array) throws JSONException {
		fromJsonArray(array);
	}
	
	/**
	 * Rounds to the nearest integer. For example, 1.0000006 gives 1000001, and
	 * -0.0000012 gives -1.
	 */
	public static int toE6(double nvalue) {
		// Math.round returns a long, and the int cast wraps for inputs beyond about ±2147.48
		// degrees.
		return (int) Math.round(E6Point.DEGREE_SCALE * nvalue);
	}
	
	public final GeoPoint toGeoPoint() {
		// Divides in double, so 12345678 gives back 12.345678.
		return new GeoPoint(this.lonE6 / E6Point.DEGREE_SCALE, this.latE6 / E6Point.DEGREE_SCALE);
	}
	

	
	public final void setDegrees(double lon, double lat) {
		this.lonE6 = toE6(lon);
		this.latE6 = toE6(lat);
	}
	
	/**
	 * Throws JSONException if either element is missing or not numeric; longitude may already be
	 * updated when latitude fails.
	 */
	public final void fromJsonArray(JSONArray array) throws JSONException {
		this.lonE6 = array.getInt(0);
		this.latE6 = array.getInt(1);
	}
	
	public final JSONArray toJsonArray() throws JSONException {
		
		JSONArray array = new JSONArray();
		array.put(0, this.lonE6);
		array.put(1, this.latE6);
		return array;
	}
}
