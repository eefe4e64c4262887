package com.cyridor.devicetracker.route;

import com.cyridor.devicetracker.job.RouteLeg;
import com.cyridor.devicetracker.job.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start empty and are public and mutable.
 */
public final class RouteData {
	public List<RouteNode> nodes = new ArrayList<RouteNode>();
	public List<RouteLeg> legs = new ArrayList<RouteLeg>();
}
