/*
 * Merged vehicle type built from provider capabilities, holding the largest seats, luggage and
 * wheelchairs found for its id.
 */
package com.cyridor.app.account;

public final class VehicleTypeInfo {
	public int id;
	public String name;
	public int seats;
	public int luggage;
	public int wheelchairs;
	
	final ProviderCapsStore owner;

    public VehicleTypeInfo(ProviderCapsStore owner) {		
		this.owner = owner;
		this.id = 0;
		this.seats = 0;
		this.luggage = 0;
		this.wheelchairs = 0;
    }
    /**
     * Equal when ids match, so list contains treats same-id entries as one.
     */
    @Override
    public boolean equals(Object other)
    {
    	if (other instanceof VehicleTypeInfo)
    	{
    		VehicleTypeInfo t = (VehicleTypeInfo)other;
    		if (this.id == t.id) return true;
    	}
    	return false;
    }
}
