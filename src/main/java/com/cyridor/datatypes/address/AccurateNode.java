/*
 * Address holder of type 0 built around a supplied location fix.
 */
package com.cyridor.datatypes.address;

import com.cyridor.geocode.LocationFix;

public final class AccurateNode extends AddressHolder {
	
	public AccurateNode(LocationFix nfix) {
		super(0);
		this.fix = nfix;
	}
	
	@Override
	public final boolean isValid() {
		// Valid only when accuracy is strictly between 0 and 100 and the holder's address check
		// also passes.
		return (this.fix.getAccuracy() > 0.0F && this.fix.getAccuracy() < 100.0F)  &&  super.isValid();
	}
	


}
