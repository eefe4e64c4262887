/*
 * Location node that carries an Android Address that can be set and dropped later; validity
 * depends on that address being present with enough lines.
 */
package com.cyridor.datatypes.address;

import android.location.Address;

public class AddressHolder extends AddressStop {
	
	/**
	 * Set by clear and reset by setAddress.
	 */
	boolean cleared = false;

	/* use by descendents */
	protected AddressHolder(int ntype) {
		super(ntype);
	}
	
	public final void setAddress(Address address) {
		this.address = address;
		this.cleared = false;
	}
	
	@Override
	public boolean isValid() {
		return (this.address != null  &&  this.address.getMaxAddressLineIndex() > 0);
	}
	
	@Override
	public final AddressHolder asHolder() {
		return this;
	}
	
	/**
	 * Drops the address, so describe and isValid then see no address.
	 */
	public final void clear() {
		this.cleared = true;
		if (this.cleared) {
			this.address = null;
		}
	}

}
