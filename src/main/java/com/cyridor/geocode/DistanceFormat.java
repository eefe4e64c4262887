/*
 * Formats a distance in metres as text in a globally selected unit system, dropping to the small
 * unit below one large unit.
 */
package com.cyridor.geocode;

public final class DistanceFormat {
	public static UnitSystem unitSystem = UnitSystem.METRIC;
	
	public static String format(float meters) {
		float dist = unitSystem.convert(meters, 1);
		
		boolean largeUnit = true;
		
		if(dist < 1.0f) {
			dist = unitSystem.convert(meters, 0);
			largeUnit = false;
		}
		
		// Metric example: 2345 m is 2.345 km and prints "2.3 km". 150000 m prints "150 km". 500 m
		// is 0.5 km, so it prints "500 m".
		if(dist < 100 && largeUnit) {
			return String.format("%.1f %s", dist, unitSystem.labels[1]);
		} else {
			return String.format("%.0f %s", dist, unitSystem.labels[largeUnit ? 1 : 0]);
		}
	}
	
	/**
	 * Any name other than IMPERIAL, compared case-insensitively, selects metric.
	 */
	public static void setUnitSystem(String unitName) {
		
		if(unitName.toUpperCase().equals(UnitSystem.IMPERIAL.name()))
			unitSystem = UnitSystem.IMPERIAL;
		else
			unitSystem = UnitSystem.METRIC;
	}
}
