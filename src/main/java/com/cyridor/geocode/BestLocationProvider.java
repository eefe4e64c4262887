/*
 * Tracks the device position from the GPS and network providers and keeps the better of their
 * latest fixes as the current location. The constructor seeds it from each provider's last known
 * fix, or from the default point if neither provider has one. Adding the first observer starts
 * updates from both providers, and removing the last observer stops them. Each fix that arrives
 * goes through chooseBestLocation and updateLocation, which replace the current location and
 * notify every observer.
 */
package com.cyridor.geocode;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public final class BestLocationProvider implements LocationListener {
	private static final int LOCATION_GOOD = 0;
	private static final int LOCATION_MEDIAN = 1;
	private static final int LOCATION_POOR = 2;

	/**
	 * Set by updateLocation: only a GPS fix that reports an accuracy below 50 counts as good, and
	 * every other fix counts as median.
	 */
	private int accuracyLevel = LOCATION_POOR;
	private boolean listening = false;

	private List<LocationObserver> listeners;
	private LocationManager locationManager;
	private Location gpsLocation;
	private Location networkLocation;
	private Location location;

	public BestLocationProvider(Context context, GeoPoint defaultPoint) {
		listeners = new ArrayList<LocationObserver>();
		gpsLocation = null;
		networkLocation = null;
		// Placeholder returned by getLocation until a provider fix arrives; with no default point
		// its latitude and longitude stay at zero.
		location = new Location("none");

		if (defaultPoint != null) {
			location.setLatitude(defaultPoint.lat);
			location.setLongitude(defaultPoint.lon);
		}

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(false) lists disabled providers too, so a last known fix from a provider
		// that is switched off can still seed the location.
		List<String> providers = locationManager.getProviders(false);
		for (String provider : providers) {
			if (LocationManager.GPS_PROVIDER.equals(provider))
				gpsLocation = locationManager.getLastKnownLocation(provider);
			else if (LocationManager.NETWORK_PROVIDER.equals(provider))
				networkLocation = locationManager.getLastKnownLocation(provider);
		}
		chooseBestLocation();
	}

	private void updateLocation(Location l) {
		if (l != null) {
			location = l;
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.hasAccuracy()) {
				if (location.getAccuracy() < 50)
					accuracyLevel = LOCATION_GOOD;
				else
					accuracyLevel = LOCATION_MEDIAN;
			} else
				accuracyLevel = LOCATION_MEDIAN;

			for (LocationObserver listener : listeners) {
				listener.onLocationUpdated(location);
			}
		}
	}

	/**
	 * Example: a network fix 90 s newer than the GPS fix gives 90 < 120, so the GPS fix is used,
	 * while one 150 s newer wins. A GPS fix that is newer gives a negative difference, so the GPS
	 * fix is used.
	 */
	private void chooseBestLocation() {
		// If both fixes are null, no observer is notified and the placeholder stays in place.
		if (gpsLocation == null || networkLocation == null) {
			if (gpsLocation != null)
				updateLocation(gpsLocation);
			else if (networkLocation != null)
				updateLocation(networkLocation);
		} else {
			// Prefer the GPS fix unless the network fix is at least two minutes newer
			if ((networkLocation.getTime() - gpsLocation.getTime()) / 1000L < 120)
				updateLocation(gpsLocation);
			else
				updateLocation(networkLocation);
		}
	}

	public final Location getLocation() {
		return location;
	}

	public final void addListener(LocationObserver listener) {
		if (listeners.contains(listener))
			return;

		listeners.add(listener);
		// The listening flag keeps one provider registration however many observers there are;
		// updates arrive every 1000 ms with no minimum distance.
		if (!listening) {
			List<String> providers = locationManager.getProviders(false);
			for (String provider : providers) {
				if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))
					locationManager.requestLocationUpdates(provider, 1000, 0, this);
			}
			listening = true;
		}
	}

	public final void removeListener(LocationObserver listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			locationManager.removeUpdates(this);
			listening = false;
		}
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Fixes from other providers are not stored, but the best location is still chosen again
		// and every observer is notified.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
			gpsLocation = location;
		else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
			networkLocation = location;
		chooseBestLocation();
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
