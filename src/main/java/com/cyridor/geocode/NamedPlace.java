/*
 * A named point in E6Point coordinates that converts to and from a JSON object with "name" and
 * "coords" keys.
 */
package com.cyridor.geocode;

import com.cyridor.devicetracker.datatypes.E6Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NamedPlace {
	public String name;
	public E6Point coords;
	
	public NamedPlace()
	{
		coords = new E6Point();
	}
	
	public final JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("name", name);
		json.put("coords", coords.toJsonArray());

		return json;
	}
	
	public final void fromJson(JSONObject locJson) throws JSONException
	{
		this.name = locJson.getString("name");
		// A missing or non-array coords entry keeps the current coordinates, while a missing name
		// makes getString throw JSONException.
		JSONArray locCoords = locJson.optJSONArray("coords");
		if(locCoords != null)
		{
			coords.fromJsonArray(locCoords);
		}
	}
}
