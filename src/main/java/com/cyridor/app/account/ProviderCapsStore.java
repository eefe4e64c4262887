/*
 * Holds the capabilities that FareQueryManager last received: raw per-provider caps, operators,
 * the merged vehicle types and one VehicleTypeEntry per type. FareQueryManager clears and refills
 * the lists on each 'caps' reply and sets requesting around the request. The methods here read the
 * lists to check the route planner's chosen type and counts, and to report the largest seat and
 * luggage values.
 */
package com.cyridor.app.account;

import com.cyridor.app.adapters.VehicleTypeEntry;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.data.provider.ProviderCaps;
import com.cyridor.common.data.vehicle.VehicleVersion;
import com.cyridor.datatypes.Operator;
import com.cyridor.datatypes.DateSelection;

import java.util.ArrayList;

public final class ProviderCapsStore {
	/**
	 * Server 'ts' of the last capabilities reply, or 0 when absent.
	 */
	public long timestamp;
	/**
	 * Set by requestFare and cleared by a 'caps' reply or by onError.
	 */
	public boolean requesting;
	public ArrayList<ProviderCaps> providerCaps;
	public ArrayList<Operator> providers;
	public ArrayList<VehicleTypeInfo> vehicleTypes;
	
	final FareQueryManager owner;
	
	public ArrayList<VehicleTypeEntry> fareInfos;

    public ProviderCapsStore(FareQueryManager owner) {
		this.owner = owner;
		this.timestamp = 0;
        this.providerCaps = new ArrayList<ProviderCaps>();
        this.providers = new ArrayList<Operator>();
        this.vehicleTypes = new ArrayList<VehicleTypeInfo>();

        this.fareInfos = new ArrayList<VehicleTypeEntry>();

		this.requesting = false;
    }
    
    /**
     * Returns null when no reservation or type is chosen, or when no caps entry has this
     * provider's index. Otherwise only the first matching entry is checked. Its versions of the
     * chosen type (any version for id 0) are tested as mode against seats, index against luggage
     * and count against wc, and the first version that fits all three gives null. If none fits,
     * the message of the last failing version is returned, or the unsupported text when no version
     * matches. For example, versions 4 seats/2 luggage and 8 seats/1 luggage with mode 6 and index
     * 2 give the bags message with 1.
     */
    public final String getUnsupportedMessage(Operator provider)
    {
    	DateSelection reservation = owner.app.getRoutePlanner().getRouteData();
    	if (reservation == null || reservation.provider == null) return null;
    	for (ProviderCaps caps:providerCaps)
    	{
    		if (caps.pidx != provider.index) continue;
    		VehicleTypeInfo vType = reservation.provider;
    		String errorText = vType.owner.owner.app.getResources().getString(R.string.vehicle_type_unsupported);
    		for (VehicleVersion version:caps.vehicle_versions)
    		{
    			if (vType.id == version.type || vType.id == 0)
    			{
    				if (reservation.mode > version.seats)
    				{
    					errorText = vType.owner.owner.app.getResources().getString(R.string.vehicle_type_too_many_passengers,version.seats);
    					continue;
    				} else if (reservation.index > version.luggage)
        			{
        				errorText = vType.owner.owner.app.getResources().getString(R.string.vehicle_type_too_many_bags,version.luggage);
        				continue;
        			} else if (reservation.count > version.wc) {
        				errorText = vType.owner.owner.app.getResources().getString(R.string.vehicle_type_too_many_wheelchairs,version.wc);
        				continue;
        			}
    				return null;
    			}
    		}
       		return errorText;
    	}
 		return null;
    }

    /**
     * Empties the lists but leaves timestamp and requesting as they are.
     */
    public final void clear() {
        providerCaps.clear();
        providers.clear();
        vehicleTypes.clear();
        fareInfos.clear();
    }
    
    /**
     * True when any version of the chosen type fits the passengers and bags; id 0 matches any
     * version. Wheelchairs are not checked here. reservation.provider must be set. With no caps
     * this returns false.
     */
    public final boolean canSatisfy(DateSelection reservation)
    {
    	for (ProviderCaps caps:providerCaps)
    	{    		
    		for (VehicleVersion version:caps.vehicle_versions)
    		{
    			if (version.type == reservation.provider.id || reservation.provider.id == 0)
    			{
    				if (reservation.mode > version.seats) continue;
    				if (reservation.index > version.luggage) continue;
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Largest seats over the merged types, or 0 when none are listed; getMaxLuggage works the same
     * way for luggage.
     */
    public final int getMaxSeats()
    {
    	int seats = 0;
    	for (VehicleTypeInfo type:vehicleTypes)
    	{
    		if (seats < type.seats) seats = type.seats;
    	}
    	return seats;
    }
    
    public final int getMaxLuggage()
    {
    	int bags = 0;
    	for (VehicleTypeInfo type:vehicleTypes)
    	{
    		if (bags < type.luggage) bags = type.luggage;
    	}
    	return bags;
    }
}
