/*
 * Mutable longitude and latitude in double degrees. Exactly 0,0 serves as the unset value for
 * construction from null, failed JSON parsing, clear and isSet.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint {
	
	public double lon;
	public double lat;
	
	public GeoPoint() {
		this.lon = 0.0D;
		this.lat = 0.0D;
	}
	
	public GeoPoint(double nlon, double nlat) {
		this.lon = nlon;
		this.lat = nlat;
	}
	
	/**
	 * A null source gives 0,0, the same as the no-argument constructor.
	 */
	public GeoPoint(GeoPoint apoint) {
		if (apoint != null) {
			this.lon = apoint.lon;
			this.lat = apoint.lat;
		} else {
			this.lon = 0.0D;
			this.lat = 0.0D;
		}
	}
	
	
	/**
	 * Both "lat" and "lon" must be present. On a null object or any failure both fields are reset
	 * to 0, so a latitude read before a missing longitude is not kept.
	 */
	public final void fromJson(JSONObject obj)
	{
		boolean success = false;
		
		if (obj != null) {
			try {
				this.lat = obj.getDouble("lat");
				this.lon = obj.getDouble("lon");
				success = true;
			} catch (JSONException localJSONException) {
			}
		}
		if (!success) {
			this.lat = 0.0D;
			this.lon = 0.0D;
		}
	}
	
	
	public final boolean isSet()
	{
		// A real position at exactly 0,0 reads as unset.
		return (this.lon != 0.0D) || (this.lat != 0.0D);
	}
	
	public final boolean sameAs(GeoPoint other)
	{
		// Compares exact double values, so 1.0 and 1.0000000001 differ; other must not be null.
		return (this.lon == other.lon) && (this.lat == other.lat);
	}
	
	public final void clear()
	{
		this.lon = 0.0D;
		this.lat = 0.0D;
	}
	
	
	/**
	 * A JSONException is logged, not thrown, and the returned object may then be partly filled.
	 */
	public final JSONObject toJson()
	{
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("lat", this.lat);
			localJSONObject.put("lon", this.lon);
		} catch (JSONException localJSONException) {
			Logger.getLogger(GeoPoint.class.getName()).log(Level.SEVERE, "JSONException: " + localJSONException.toString());
		}
		return localJSONObject;
	}
}
