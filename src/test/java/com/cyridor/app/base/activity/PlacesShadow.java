package com.cyridor.app.base.activity;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform geocoder for tests: every Geocoder answers from the places set here (Robolectric's
 * own shadow keeps results per instance and cannot answer the app's name lookups).
 */
@Implements(Geocoder.class)
public class PlacesShadow {
	public static final List<Address> places = new ArrayList<Address>();
	/** The name lookups: the name, then the bounds (0 when unbounded). */
	public static final List<Object[]> queries = new ArrayList<Object[]>();

	/** Called before each test: shadow statics outlive a test. */
	public static void reset() {
		places.clear();
		queries.clear();
	}

	public static Address place(String line, double lat, double lon) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line);
		a.setLocality("Helsinki");
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/** The place nearest the point. */
	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int max) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : places) {
			if (found.isEmpty() || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon)
					< Math.hypot(found.get(0).getLatitude() - lat, found.get(0).getLongitude() - lon)) {
				found.clear();
				found.add(place(a.getAddressLine(0), lat, lon));
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		return getFromLocationName(name, max, 0, 0, 0, 0);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
		queries.add(new Object[] { name, south, west, north, east });
		List<Address> found = new ArrayList<Address>();
		for (Address a : places) {
			boolean inside = north == 0 || (a.getLatitude() >= south && a.getLatitude() <= north && a.getLongitude() >= west && a.getLongitude() <= east);
			if (found.size() < max && inside && a.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
				found.add(a);
			}
		}
		return found;
	}
}
