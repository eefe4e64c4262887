// Stand-in for Google Maps Android API v2 (not served by any registry): makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(from -> new CameraPosition(latLng, zoom));
	}

	/**
	 * Centres on the bounds at the largest zoom whose visible region (see Projection) holds them.
	 * The stand-in has no pixel viewport, so the padding is not applied.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate(from -> {
			double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
			double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
			if (lonSpan < 0) {
				lonSpan += 360.0d; // the bounds cross the antimeridian
			}
			LatLng centre = new LatLng(bounds.southwest.latitude + latSpan / 2, bounds.southwest.longitude + lonSpan / 2);
			double zoom = Math.min(Projection.zoomForSpan(Projection.WORLD_LONGITUDE, lonSpan),
					Projection.zoomForSpan(Projection.WORLD_LONGITUDE / 2, latSpan));
			float fitting = (float) Math.min(zoom, CameraUpdate.MAX_ZOOM);
			return new CameraPosition(centre, fitting > zoom ? Math.nextDown(fitting) : fitting);
		});
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(from -> new CameraPosition(from.target, from.zoom + 1.0f));
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(from -> new CameraPosition(from.target, from.zoom - 1.0f));
	}
}
