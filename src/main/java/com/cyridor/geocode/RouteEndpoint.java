/*
 * Holds one end of a route: its latest position, the position last sent for reverse geocoding, the
 * anchor the current route was requested from, and timers that hold back requests until the
 * position settles. RouteResolver calls update on each scheduling and then reads the due checks
 * and distance checks.
 */
package com.cyridor.geocode;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.GeoPoint;

final class RouteEndpoint {
	private final RouteResolver owner;

	long geocodeDelay;
	long nextGeocodeTime;
	GeoPoint geocodedPosition;

	long routeDelay;
	long nextRouteTime;
	GeoPoint anchorPosition;

	GeoPoint currentPosition;
	GeoPoint previousPosition;

	Address address;
	int requestCounter;

	RouteEndpoint(RouteResolver owner) {
		this.owner = owner;
		geocodeDelay = 1500;
		routeDelay = 3000;
		geocodedPosition = new GeoPoint();
		anchorPosition = new GeoPoint();
		requestCounter = 0;
		currentPosition = new GeoPoint();
		previousPosition = new GeoPoint();
		nextGeocodeTime = 0;
		nextRouteTime = 0;
	}

	/**
	 * Each call increments the counter, so only the reverse-geocode reply that carries the latest
	 * number is applied.
	 */
	final Integer requestGeocode(GeoPoint geoPoint) {
		geocodedPosition = new GeoPoint(geoPoint);
		requestCounter++;
		return requestCounter;
	}

	final boolean isGeocodeDue(long now) {
		return now > nextGeocodeTime && currentPosition.sameAs(previousPosition);
	}

	final boolean isRouteDue(long now) {
		return now > nextRouteTime && currentPosition.sameAs(previousPosition);
	}

	final boolean isFarFromGeocoded() {
		return GeoUtils.distanceMeters(geocodedPosition, currentPosition) > 10;
	}

	final boolean isFarFromAnchor() {
		return GeoUtils.distanceMeters(anchorPosition, currentPosition) > 50;
	}

	final void setAnchor(GeoPoint geoPoint) {
		anchorPosition = new GeoPoint(geoPoint);
	}

	final void setCurrentPosition(GeoPoint geoPoint) {
		currentPosition = new GeoPoint(geoPoint);
	}

	final boolean needsUpdate() {
		return isFarFromGeocoded() || isFarFromAnchor();
	}

	/**
	 * A changed position moves the geocode time 1500 ms ahead and the route time 3000 ms ahead.
	 * The due checks also need the position to be unchanged since this call, so a point that keeps
	 * moving keeps delaying both requests.
	 */
	final void update() {
		if (!currentPosition.sameAs(previousPosition)) {
			if (isFarFromGeocoded())
				nextGeocodeTime = System.currentTimeMillis() + geocodeDelay;

			if (isFarFromAnchor())
				nextRouteTime = System.currentTimeMillis() + routeDelay;
		}

		previousPosition = currentPosition;
	}
}
