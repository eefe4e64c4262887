/*
 * Static map state shared app-wide: selected marker, flags, vehicle key.
 */
package com.cyridor.map2;

public final class MapState {

	public static MapCamera selectedMarker;
	public static boolean markersEnabled;
	public static boolean mapReady;
	
	public static long selectedVehicleKey;
}
