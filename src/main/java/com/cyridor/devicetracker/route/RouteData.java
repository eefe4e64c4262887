/*
 * Two lists, waypoints and legs, both starting empty; nothing here links them to each other.
 */
package com.cyridor.devicetracker.route;

import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.Waypoint;

import java.util.ArrayList;
import java.util.List;

public final class RouteData {
	public List<Waypoint> nodes = new ArrayList<Waypoint>();
	public List<Leg> legs = new ArrayList<Leg>();
}
