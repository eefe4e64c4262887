/*
 * State codes that RouteResolver passes to onStateChanged for routing, pending geocodes and new
 * endpoint addresses.
 */
package com.cyridor.geocode;

public interface RouteObserver {
	public static final int ROUTING = 1;
	public static final int UPDATED_FROM_ADDRESS = 2;
	public static final int UPDATED_TO_ADDRESS = 3;
	public static final int GEOCODE_FROM = 4;
	public static final int GEOCODE_TO = 5;

	public void onStateChanged(int state);
}
