/*
 * Selects one of the three bitmap scales in VehicleIcon.
 */
package com.cyridor.vehicleicons;

enum IconSize {
	SMALL,MEDIUM,FULL;
}
