/*
 * Vehicle queries sent to the server: locations inside a pair of E6 points for one company, and
 * details for grouped vehicle ids.
 */
package com.cyridor.devicetracker.api.request;

import com.cyridor.devicetracker.datatypes.Bounds;
import com.cyridor.network.ResultCallback;
import java.util.ArrayList;
import java.util.Map;

/**
 * The requests the server answers on this endpoint.
 */
public interface VehicleEndpoint {
	/**
	 * Bounds holds two E6Point values in integer millionths of a degree.
	 */
	void getVehicleLocations(Bounds bounds, int companyId, ResultCallback callback, Object userdata);
	void getVehicleInfos(Map<Integer, ArrayList<Integer>> vehicle_ids, ResultCallback callback);
}
