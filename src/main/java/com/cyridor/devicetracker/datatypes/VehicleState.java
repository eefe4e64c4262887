/*
 * Vehicle, state and status numbers for a job; the default status 65536 has the bit that
 * Job.isStatusSet tests.
 */
package com.cyridor.devicetracker.datatypes;

public final class VehicleState {
	
	public int status = 65536;
	public int state = 0;
	public int vehicle = 0;

	
	/**
	 * Builds a new instance and copies all three fields, without calling super.clone.
	 */
	@Override
	public final Object clone() {
		
		VehicleState item = new VehicleState();
		item.status = this.status;
		item.state = this.state;
		item.vehicle = this.vehicle;
		return item;
	}

}
