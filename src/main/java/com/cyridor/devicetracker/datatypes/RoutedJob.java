/*
 * Job that also carries a route Leg. parseFrom adds the "route" section and always leaves timings
 * non-null. isComplete additionally requires a route.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoutedJob extends Job {
	
	public Leg route = null;
	
	
	/**
	 * Private; use createEmpty or the JSON constructor.
	 */
	private RoutedJob() {
		this.route = new Leg();
	}
	
	
	/**
	 * vehicleState stays null, and timings as well, so the result is not complete until those are
	 * filled.
	 */
	public static RoutedJob createEmpty() {
		
		RoutedJob item = new RoutedJob();
		
		item.client = new JobClient();
		item.extra = new JobExtra();
		item.account = new JobAccount();
		return item;
	}
	
	
	public RoutedJob(JSONObject obj) throws JSONException {
		parseFrom(obj);
	}
	
	
	@Override
	public final void parseFrom(JSONObject obj) throws JSONException {
		
		super.parseFrom(obj);
		
		// Reset before parsing, so a missing "route" leaves none rather than keeping an old route,
		// unlike the base sections.
		this.route = null;
		
		JSONObject objRoute = obj.optJSONObject("route");
		if (objRoute != null) {
			this.route = new Leg(objRoute);
		}
		
		// An empty JobTimes when "stimes" was absent, so timings is never null after parsing.
		if (this.timings == null) {
			this.timings = new JobTimes();
		}
	}
	

	
	@Override
	public final boolean isComplete() {
		return (this.route != null && super.isComplete());
	}
	

	
	@Override
	public final Leg getRoute() {
		return this.route;
	}

}
