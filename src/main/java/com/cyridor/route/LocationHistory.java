/*
 * Holds a list of named places and writes it as a JSON object whose "locs" array has one entry per
 * place, in list order.
 */
package com.cyridor.route;

import com.cyridor.geocode.NamedPlace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationHistory {
	public ArrayList<NamedPlace> locations;
	
	public LocationHistory()
	{
		locations = new ArrayList<NamedPlace>();
	}
	
	public final JSONObject toJson() throws JSONException
	{
		JSONObject jhl = new JSONObject();
		
		JSONArray jl = new JSONArray();

		// An empty list gives {"locs":[]}; a JSONException from any place's toJson propagates.
		for(NamedPlace place : locations)
		{
			jl.put(place.toJson());
		}
		jhl.put("locs", jl);
		return jhl;
	}
}
