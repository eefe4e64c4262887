/*
 * Holds one route map marker, which is null until setRoute is called.
 */
package com.cyridor.app.base.activity.route;

import com.cyridor.map.MapMarker;

public final class RouteHolder {
	private MapMarker route;

	public final MapMarker getRoute() {
		return route;
	}

	public final void setRoute(MapMarker route) {
		this.route = route;
	}
}
