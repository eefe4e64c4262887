/*
 * Implements GeocoderBackend by passing each call to one platform Geocoder built from the given
 * context. Reverse lookups ask for at most one address. Forward lookups, bounded or not, ask for
 * at most six, the same limits GoogleGeocoder uses.
 */
package com.cyridor.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Geocoder backend using the platform {@link Geocoder}.
 */
public class AndroidGeocoder implements GeocoderBackend {
	private Geocoder geocoder;

	public AndroidGeocoder(Context context)
	{
		this.geocoder = new Geocoder(context);	
	}

	public final List<Address> reverseGeocode(double lat, double lon) throws IOException {
		return geocoder.getFromLocation(lat, lon, 1);
	}

	public final List<Address> geocode(String address) throws IOException {
		return geocoder.getFromLocationName(address, 6);
	}
	
	public final List<Address> geocodeInBounds(String address, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
		return geocoder.getFromLocationName(address, 6, 
			lowerLeftLatitude, lowerLeftLongitude,
				upperRightLatitude, upperRightLongitude);
	}
}
