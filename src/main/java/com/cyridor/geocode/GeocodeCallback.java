/*
 * Receives geocoding results; reverse results also carry the queried position and the caller's
 * token.
 */
package com.cyridor.geocode;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.util.List;

public interface GeocodeCallback {
	public void onReverseResult(Address result, GeoPoint position, Object token);
	public void onForwardResult(List<Address> result);
}
