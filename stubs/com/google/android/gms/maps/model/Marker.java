// Stand-in for Google Maps Android API v2 (not served by any registry): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> map;
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private boolean visible;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker; map is the map's marker list, which remove() leaves. */
	public Marker(String id, MarkerOptions options, List<Marker> map) {
		if (options.position == null) {
			throw new IllegalArgumentException("no position in marker options");
		}
		this.id = id;
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
		this.visible = options.visible;
	}

	public String getId() {
		return id;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null");
		}
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			infoWindowShown = false;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		infoWindowShown = false;
		map.remove(this);
	}

	/** Only one info window is open per map; hidden or removed markers show none. */
	public void showInfoWindow() {
		if (visible && map.contains(this)) {
			for (Marker other : map) {
				other.infoWindowShown = false;
			}
			infoWindowShown = true;
		}
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
