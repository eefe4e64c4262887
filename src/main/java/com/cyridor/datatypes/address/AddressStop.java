/*
 * Location node holding an Android Address. When built straight from an Address it gets type 2 and
 * a fix made from that address's coordinates. describe joins the address lines with newlines.
 */
package com.cyridor.datatypes.address;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.geocode.LocationFix;

public class AddressStop extends LocationNode {
	

	/**
	 * Null for subclasses until they call setAddress.
	 */
	protected Address address = null;


	/**
	 * Leaves address null and keeps the default fix; used by subclasses that supply their own fix.
	 */
	protected AddressStop(int ntype) {
		super(ntype);
	}

	public AddressStop(Address address) {
		super(2);
		this.address = address;
		
		// GeoPoint takes longitude first, then latitude.
		GeoPoint point = new GeoPoint(address.getLongitude(), address.getLatitude());
		this.fix = new LocationFix(point);
	}
	
	@Override
	public final AddressStop asStop() {
		return this;
	}
	
	@Override
	public boolean isValid() {
		// Always true at this level; AddressHolder and its subclasses override it with stricter
		// checks.
		return true;
	}
	
	@Override
	public final String describe() {
		return GeoUtils.joinAddressLines(this.address, "\n");
	}

	public final Address getAddress() {
		return this.address;
	}
	

}
