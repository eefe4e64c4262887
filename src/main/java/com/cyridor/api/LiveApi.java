/*
 * Sends vehicle-tracking queries to the live endpoint: locations inside a bounding box, optionally
 * for one company, and details for listed vehicles grouped by company. Each method builds a JSON
 * object and passes it to the inherited sendGet. A JSONException is only printed, so no request is
 * sent and the callback is not called.
 */
package com.cyridor.api;

import com.cyridor.devicetracker.api.request.VehicleEndpoint;
import com.cyridor.devicetracker.api.request.VehicleRequest;
import com.cyridor.devicetracker.datatypes.Bounds;
import com.cyridor.network.JsonService;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveApi extends JsonService implements VehicleEndpoint {
   
    /**
     * Like the other service URLs, this is fixed at class initialization from
     * ServerConfig.baseUrl.
     */
    static final String LIVE_URL = ServerConfig.baseUrl+"/TaxiServer/live";
    
    public LiveApi(NetworkStatusListener listener) {
    	super(listener);
    }
    
    @Override
    protected final String getBaseUrl() {
    	return LIVE_URL;
    }
    
    @Override
    public final void getVehicleLocations(Bounds bounds, int companyId, ResultCallback callback, Object userdata) {
    	try {
			JSONObject json = new JSONObject();
			JSONObject bounds_obj = new JSONObject();
			// pointA becomes "min" and pointB becomes "max", each written as that point's own JSON
			// array.
			bounds_obj.put("min", bounds.pointA.toJsonArray());
			bounds_obj.put("max", bounds.pointB.toJsonArray());
			json.put("bounds", bounds_obj);
			// A companyId of 0 or below sends no "cid" at all.
			if (companyId > 0)
				json.put("cid", companyId);
			sendGet(VehicleRequest.GET_VEHICLELOCATIONS.path, json, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public final void getVehicleInfos(Map<Integer, ArrayList<Integer>> vehicle_ids, ResultCallback callback) {
    	try {
    		JSONArray vehicle_infos = new JSONArray();
    		// Produces the same {"co":[{"cid":...,"vids":[...]}]} shape as the booker's
    		// assigned-vehicle query, but any Map is accepted and the userdata is always null.
    		for(Map.Entry<Integer, ArrayList<Integer>> e : vehicle_ids.entrySet()) {
    			JSONObject company = new JSONObject();
    			JSONArray vids = new JSONArray();
    			company.put("cid", e.getKey());
    			company.put("vids", vids);
    			for(Integer id : e.getValue()) {
    				vids.put(id);
    			}
    			vehicle_infos.put(company);
    		}
    		JSONObject params = new JSONObject();
    		params.put("co", vehicle_infos);
    		sendGet(VehicleRequest.GET_VEHICLEINFOS.path, params, callback, null);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
