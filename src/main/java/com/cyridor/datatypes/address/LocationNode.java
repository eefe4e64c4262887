/*
 * Abstract base for route stops: an integer type code plus a location fix. asHolder and asStop
 * return null here, and subclasses override them to return themselves, so callers can narrow a
 * node without a cast.
 */
package com.cyridor.datatypes.address;

import com.cyridor.geocode.LocationFix;

public abstract class LocationNode {
	
	protected int type = 0;
	/**
	 * A fresh fix by default; subclass constructors replace it.
	 */
	protected LocationFix fix = new LocationFix();
	
	protected LocationNode(int ntype) {
		this.type = ntype;
	}
	

	public final int getType() {
		return this.type;
	}
	
	public final LocationFix getFix() {
		return this.fix;
	}
	

	public abstract String describe();
	public abstract boolean isValid();

	public AddressHolder asHolder() {
		return null;
	}
	
	public AddressStop asStop() {
		return null;
	}

}
