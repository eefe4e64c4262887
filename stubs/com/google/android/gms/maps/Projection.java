// Stand-in for Google Maps Android API v2 (not served by any registry): the visible region of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** The view spans 360/2^zoom degrees of longitude and half that of latitude around the target. */
public final class Projection {
	static final double WORLD_LONGITUDE = 360.0d;

	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	static double zoomForSpan(double worldSpan, double span) {
		return span <= 0 ? Double.MAX_VALUE : Math.log(worldSpan / span) / Math.log(2);
	}

	public VisibleRegion getVisibleRegion() {
		double lonSpan = WORLD_LONGITUDE / Math.pow(2, camera.zoom);
		double latSpan = lonSpan / 2;
		LatLng target = camera.target;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(target.latitude - latSpan / 2, target.longitude - lonSpan / 2),
				new LatLng(target.latitude + latSpan / 2, target.longitude + lonSpan / 2)));
	}
}
