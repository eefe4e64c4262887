/*
 * Holds the prescaled bitmaps of one body type and colour and picks one by requested size and by
 * the global MapState.markersEnabled switch.
 */
package com.cyridor.vehicleicons;

import android.graphics.Bitmap;

import com.cyridor.map2.MapState;

public final class VehicleIcon {
	final VehicleIconCache owner;
	public String type;
	public String color;

	public Bitmap fullIcon;
	public Bitmap mediumIcon;
	public Bitmap smallIcon;
	
	public Bitmap markerWithPin;
	public Bitmap mediumMarker;
	public Bitmap smallMarker;

	public VehicleIcon(VehicleIconCache owner,String type,String color) {
		super();
		this.owner = owner;
		this.type = type;
		this.color = color;
	}
	
	public final Bitmap getIcon() {
		return iconFor(IconSize.FULL);
	}
	
	public final Bitmap getIconForZoom(int zoom) {
		// Zoom below 16 picks SMALL, 16 to 18 picks MEDIUM and 19 or more picks FULL; for example,
		// zoom 17 gives the medium bitmap.
		return zoom < 16 ? iconFor(IconSize.SMALL) : zoom < 19 ? iconFor(IconSize.MEDIUM) : iconFor(IconSize.FULL);
	}
	
	private Bitmap iconFor(IconSize sz) {
		// When markers are enabled the pin-style set is returned, otherwise the plain icons; the
		// bitmaps are null if the cache never filled them.
		if(MapState.markersEnabled) {
			return sz == IconSize.SMALL ? smallMarker : sz == IconSize.MEDIUM ? mediumMarker : markerWithPin;
		}
		return sz == IconSize.SMALL ? smallIcon : sz == IconSize.MEDIUM ? mediumIcon : fullIcon;
	}
}
