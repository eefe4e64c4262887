package com.cyridor.map2;

public final class MapState {

	public static MapCamera camera;
	public static boolean markersEnabled;
	public static boolean mapReady;
	
	public static long lastCameraChange;
}
