/*
 * Wraps one Google Maps Marker and passes each call straight to it, converting coordinates to
 * LatLng and bitmaps to BitmapDescriptor. Through MapCamera it also supplies the position and
 * info-window hiding that MapController.reset relies on.
 */
package com.cyridor.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyridor.map2.MapCamera;

public final class MapMarker implements MapCamera {
	private Marker marker;
	
	/**
	 * Every method dereferences the wrapped marker, so it must not be null; MapController returns
	 * null instead of wrapping when it has no map.
	 */
	public MapMarker(Marker marker) {
		super();
		this.marker = marker;
	}
	
	public final String getId() { return this.marker.getId(); }
	public final void setPosition(double latitude,double longitude) { this.marker.setPosition(new LatLng(latitude,longitude)); }
	/**
	 * The bitmap is converted on each call; nothing is cached here.
	 */
	public final void setIcon(Bitmap bmp) { this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp)); }
	public final void setTitle(String title) { this.marker.setTitle(title); }	
	public final void setVisible(boolean b) { this.marker.setVisible(b); }
	public final void remove() { this.marker.remove(); }
	public final void setSnippet(String text) { this.marker.setSnippet(text); }

	@Override
	public final double getLongitude() { return this.marker.getPosition().longitude; }

	@Override
	public final double getLatitude() { return this.marker.getPosition().latitude; }

	@Override
	public final void hideInfoWindow() { this.marker.hideInfoWindow(); }

	public final boolean isVisible() {
		return marker.isVisible();
	}
	
}
