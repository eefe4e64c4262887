/*
 * Keeps the route map marker being edited, alongside the vehicle marker manager given at
 * construction; the route is null until setRoute is called.
 */
package com.cyridor.app.base.activity.route;

import com.cyridor.app.map.VehicleMarkerManager;
import com.cyridor.map.MapMarker;

public final class RouteEditor {
	private MapMarker route;
	private VehicleMarkerManager tracker;

	public RouteEditor(VehicleMarkerManager vehicleMarkerTracker) {
		tracker = vehicleMarkerTracker;
	}

	public final MapMarker getRoute() {
		return route;
	}

	public final void setRoute(MapMarker route) {
		this.route = route;
	}
}
