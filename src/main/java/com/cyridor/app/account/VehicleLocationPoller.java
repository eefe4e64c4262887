/*
 * Polls vehicle locations for the owner's filter and company and refreshes the owner's
 * trackedItems list. Each fire sends a request carrying the trigger's token. The reply replaces
 * the list and notifies the owner's UpdateListeners. On success or error, the token goes back to
 * scheduleFire, so polling keeps going.
 */
package com.cyridor.app.account;

import android.os.Handler;

import com.cyridor.devicetracker.api.request.VehicleRequest;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.Waypoint;
import com.cyridor.network.ResultCallback;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.timing.TriggerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class VehicleLocationPoller extends DelayedTrigger
{
	final TrackerDataManager owner;

	ResultCallback listener2 = new ResultCallback()
		{

		@Override
		public int onError(String request, Object data,
				int responseCode)
		{

			switch (VehicleRequest.fromPath(request))
			{
				case GET_VEHICLELOCATIONS:
					// Errors reschedule with the same token, which keeps the loop alive.
					scheduleFire((Integer) data);
					break;
				default:
					break;
			}
			return responseCode;
		}

		@Override
		public void onResult(String request, Object data,
				JSONObject result)
		{
			TrackerDataManager parent = owner;
			switch ( VehicleRequest.fromPath(request))
			{
				case GET_VEHICLELOCATIONS:
					try
					{
						E6Point ref = new E6Point(result.getJSONArray("ref"));
						JSONArray vlocs = result.getJSONArray("vlocs");
						// The list is replaced only after "ref", "vlocs" and every entry parse, so a
						// malformed reply keeps the old list.
						ArrayList<Waypoint> parsed = new ArrayList<Waypoint>();
						int i;
						for (i = 0; i < vlocs.length(); i++)
						{
							parsed.add(new Waypoint(vlocs.getJSONArray(i), ref));
						}
						parent.trackedItems.clear();
						parent.trackedItems.addAll(parsed);

						for( UpdateListener u : parent.listeners )
						{
							u.onUpdate();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Rescheduled even after a parse failure; listeners are notified only on
					// success.
					scheduleFire((Integer) data);
					break;
				default:
					break;
			}
		}

	};


	public VehicleLocationPoller( TrackerDataManager _owner, Handler handler)
	{
		super(handler, 1000, null);
		this.owner = _owner;
		// Assigned after super() because it reads owner and listener2, and instance fields cannot
		// be used in the super() arguments.
		this.listener = new TriggerListener()
		{
			@Override
			public void onFire(Integer token)
			{
				owner.dataRequester.getVehicleLocations(owner.filter, owner.companyId, listener2, token);
			}
		};
	}
}
