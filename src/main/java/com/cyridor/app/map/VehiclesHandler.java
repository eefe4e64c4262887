/*
 * Fetches live vehicle information from the live API for vehicle ids that the inherited base has
 * grouped by company. The base calls onVehiclesGrouped, which sends the request with this object
 * as the callback. A GET_VEHICLEINFOS reply goes to the inherited parseResponse. An error for that
 * request clears pendingIds and resets refreshScheduled. Both callbacks ignore all other request
 * types.
 */
package com.cyridor.app.map;

import android.os.Handler;

import com.cyridor.api.LiveApi;
import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.devicetracker.api.request.VehicleRequest;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class VehiclesHandler extends DeviceTrackerBase implements ResultCallback
{
	LiveApi api;

  /**
   * Handler() binds to the Looper of the constructing thread, so this object must be built on a
   * thread that has one.
   */
  Handler handler3;

  public VehiclesHandler(NetworkStatusListener netStatusListener)
  {
    this.handler3 = new Handler();
    this.api = new LiveApi(netStatusListener);
  }

  @Override
  public final int onError(String url, Object object, int responseCode) {
    VehicleRequest request = VehicleRequest.fromPath(url);
    switch (request)
    {
    case GET_VEHICLEINFOS:
      pendingIds.clear();
      this.refreshScheduled = false;
      break;
    default:
      break;
    }
    // The response code is returned unchanged for every request type.
    return responseCode;
  }

  @Override
  public final void onResult(String url, Object object, JSONObject json) {
    VehicleRequest request = VehicleRequest.fromPath(url);
    switch (request)
    {
    case GET_VEHICLEINFOS:
      parseResponse(json);
      break;
    default:
      break;
    }
  }

  @Override
  protected final void onVehiclesGrouped(HashMap<Integer, ArrayList<Integer>> companyIds2vehicleIds)
  {
    this.api.getVehicleInfos(companyIds2vehicleIds, this);
  }
}
