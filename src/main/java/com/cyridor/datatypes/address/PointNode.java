/*
 * Address holder of type 1 whose fix comes from a given point; its address is added later through
 * setAddress.
 */
package com.cyridor.datatypes.address;

import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.LocationFix;

public final class PointNode extends AddressHolder {

	public PointNode(GeoPoint point) {
		super(1);
		this.fix = new LocationFix(point);
	}
	

}
