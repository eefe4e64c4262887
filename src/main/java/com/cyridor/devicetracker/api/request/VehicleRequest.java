/*
 * Vehicle request paths tagged with HTTP methods. Both are GET. byPath is filled by buildLookup
 * and read by fromPath, which returns null for unknown paths.
 */
package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

public enum VehicleRequest
{
	
	GET_VEHICLEINFOS("vinfos", RequestMethod.GET),
	GET_VEHICLELOCATIONS("vlocs", RequestMethod.GET);
	

	public final String path;
	public final RequestMethod method;
	
	
	VehicleRequest(String mpath, RequestMethod mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	/**
	 * Empty until buildLookup runs.
	 */
	public static HashMap<String, VehicleRequest> byPath = new HashMap<String, VehicleRequest>();
	
	public static VehicleRequest fromPath(String query) {
		return VehicleRequest.byPath.get(query);
	}
	
	public static void buildLookup() {
		for (VehicleRequest value : VehicleRequest.values())
			VehicleRequest.byPath.put(value.path, value);
	}

}
