/*
 * Lets callers read a longitude and latitude and hide an info window.
 */
package com.cyridor.map2;

public interface MapCamera {

	public double getLongitude();
	public double getLatitude();
	public void hideInfoWindow();
}
