/*
 * Static helpers: the straight-line distance in metres between two points, using the platform
 * Location class, and an address joined into one string.
 */
package com.cyridor.geocode;

import android.location.Address;
import android.location.Location;

import com.cyridor.devicetracker.datatypes.GeoPoint;

public final class GeoUtils {
	public static double distanceMeters(GeoPoint p1, GeoPoint p2) {
        float[] res = { 0f };
        Location.distanceBetween(p1.lat, p1.lon, p2.lat, p2.lon, res);
        return res[0];
    }
	
	public static String joinAddressLines(Address a, String separator) {
		final int linesPerPos = 1;
		String result = "";

		int last = a != null ? Math.min(linesPerPos, a.getMaxAddressLineIndex()) : -1;

		for (int i = 0; i <= last; i++) {
			String line = a.getAddressLine(i);

			if (result.length() > 0 && line.length() > 0) {
				result += separator;
			}
			result += line;
		}
		return result;
	}
}
