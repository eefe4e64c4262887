package com.cyridor.common.data.provider;

import com.cyridor.common.data.vehicle.VehicleType;
import com.cyridor.common.data.vehicle.VehicleVersion;

import java.util.List;

/**
 * One provider's capabilities, as the providers "caps" answer lists them.
 */
public class ProviderCaps {
	public int company_id;
	public int pidx;
	public List<VehicleType> vehicle_types;
	public List<VehicleVersion> vehicle_versions;
}
