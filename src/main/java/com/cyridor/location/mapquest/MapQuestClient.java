/*
 * Sends route requests to a directions web service through BaseService and passes the JSON reply,
 * with the caller's token, to the caller's callback.
 */
package com.cyridor.location.mapquest;

import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.network.BaseService;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.util.Locale;

public final class MapQuestClient extends BaseService {
	public MapQuestClient(NetworkStatusListener networkListener) {
		super("http://open.mapquestapi.com/directions/v1/", networkListener);
	}

	public final void requestRoute(GeoPoint from, GeoPoint to, ResultCallback callback, Object obj) {
		String query = "key=YOUR_MAPQUEST_KEY" + "&outFormat=json" + "&unit=k" + "&generalize=10" + "&shapeFormat=raw"
				+ "&narrativeType=none" + "&" + String.format((Locale) null, "from=%f,%f&to=%f,%f", from.lat, from.lon, to.lat, to.lon);
		sendGet("route", query, callback, obj);
	}
}
