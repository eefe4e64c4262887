/*
 * Holds a position, its accuracy in metres and a numeric source code, built from a platform
 * Location or a bare GeoPoint. It measures distances to points or to other fixes.
 */
package com.cyridor.geocode;

import android.location.Location;
import android.location.LocationManager;

import com.cyridor.devicetracker.datatypes.GeoPoint;

/**
 * Encapsulates the result of a location request
 */
public final class LocationFix {
	private GeoPoint position = new GeoPoint();
	private int provider = 0;
	private float accuracy = 0;
	
	public LocationFix()
	{
	}
	
	public LocationFix(Location l)
	{
		if(l != null)
		{
			position.lat = l.getLatitude();
			position.lon = l.getLongitude();
			accuracy = l.getAccuracy();
			// Source codes: 1 for GPS, 2 for network, and 0 for a missing or any other provider. A
			// null Location leaves the new GeoPoint untouched, with provider 0 and accuracy 0.
			provider = 0;
			if(l.getProvider() != null)
			{
				if(LocationManager.GPS_PROVIDER.equals(l.getProvider()))
				{
					provider = 1;
				}
				else if(LocationManager.NETWORK_PROVIDER.equals(l.getProvider()))
				{
					provider = 2;
				}
			}
		}
	}
	
	public LocationFix(GeoPoint position)
	{
		// Keeps the caller's GeoPoint object itself, so later changes to it show in this fix.
		this.position = position;
		this.provider = 0;
		this.accuracy = 0;
	}
	
	/**
	 * Distance to another fix in meters
	 * @param other
	 */
	public final float distanceTo(LocationFix other)
	{
		return distanceTo(other.position);
	}
	
	public final float distanceTo(GeoPoint o)
	{
		// get the distance in meters
		float[] res = new float[] {0.0f};
		// Example: points 0.001 degrees of latitude apart come out at about 111 m.
		Location.distanceBetween(position.lat, position.lon, o.lat, o.lon, res);
		return res[0];
	}
	
	public final GeoPoint getPosition()
	{
		// Returns the stored object, so edits by the caller change this fix.
		return position;
	}
	
	public final int getProvider()
	{
		return provider;
	}
	
	public final void setPosition(GeoPoint position)
	{
		this.position = position;
	}
	
	public final float getAccuracy()
	{
		return accuracy;
	}
}
