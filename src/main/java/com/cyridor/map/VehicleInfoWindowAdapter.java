/*
 * Supplies Google Maps with a custom vehicle-selection view as the whole info window for any
 * marker.
 */
package com.cyridor.map;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.cyridor.bluegrass.app.R;

public final class VehicleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	LayoutInflater inflater=null;

	public VehicleInfoWindowAdapter(LayoutInflater inflater) {
	  this.inflater=inflater;  
	}

	@Override 
	public View getInfoWindow(Marker marker) {
			// Inflates a new view on every call; since it is non-null, Google Maps does not call
			// getInfoContents.
			return(inflater.inflate(R.layout.view_vehicle_selection, null));
	}
	
	@Override 
	public View getInfoContents(Marker marker) {
		return(null);
	}
}
