/*
 * Groups the VehicleIcon objects of one body type, keyed by colour name.
 */
package com.cyridor.vehicleicons;

import java.util.HashMap;

final class IconSet {
	final VehicleIconCache owner;
	HashMap<String,VehicleIcon> iconsByColor;

	IconSet(VehicleIconCache owner) {
		super();
		this.owner = owner;
		this.iconsByColor = new HashMap<String,VehicleIcon>();
	}
}
