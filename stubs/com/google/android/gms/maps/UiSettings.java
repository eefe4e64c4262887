// Stand-in for Google Maps Android API v2 (not served by any registry): the map's UI switches.
package com.google.android.gms.maps;

/**
 * Stores each UI switch as a flag, all true at first; unlike Google Maps, setting one changes no
 * gesture or control on the map.
 */
public final class UiSettings {
	private boolean scrollGestures = true;
	private boolean zoomGestures = true;
	private boolean tiltGestures = true;
	private boolean rotateGestures = true;
	private boolean zoomControls = true;
	private boolean myLocationButton = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		scrollGestures = zoomGestures = tiltGestures = rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGestures;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGestures;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGestures;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}
}
