/*
 * Converts between Java objects and JSON through one shared Jackson mapper, bridging to org.json
 * JSONObject values. The readers return null after logging at SEVERE when Jackson fails, while
 * toJsonObject turns a failed write into a JSONException. The private writer feeds toJsonObject,
 * and the JSONObject reader goes through that object's text form.
 */
package com.cyridor.app.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{

	/**
	 * Reused by every call instead of being built per call, so its settings apply to all
	 * conversions.
	 */
	static ObjectMapper mapper = new ObjectMapper();

	public static <T> T fromJson(String json,Class<T> type)
	{
		T object = null;
		try
		{
			// Any parse, mapping or I/O failure is logged and leaves object null, so callers must
			// check for null rather than catch an exception.
			object = mapper.readValue(json, type);
		}
		catch (JsonParseException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}
		catch (JsonMappingException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}
		catch (IOException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}

		return object;
	}
	
	public static <T> T fromJson(JSONObject jsonObject,Class<T> type)
	{
		T object = null;
		try {
			// Reparses the org.json text with Jackson, so failures behave exactly as in the String
			// overload.
			object = mapper.readValue(jsonObject.toString(), type);
		} catch (JsonParseException e) {
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		} catch (JsonMappingException e) {
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		} catch (IOException e) {
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}

		return object;
	}

	public static JSONObject toJsonObject(Object jsonObject) throws JSONException
	{
		String jsonString = toJsonString(jsonObject);
		// Null only when Jackson failed to serialize, and that failure was already logged in
		// toJsonString.
		if (jsonString == null)
		{
			throw new JSONException("Object could not be serialized to JSON");
		}
		return new JSONObject(jsonString);
	}

	private static String toJsonString(Object jsonObject)
	{
		String jsonString = null;
		try
		{
			jsonString = mapper.writeValueAsString(jsonObject);
		}
		catch (JsonGenerationException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}
		catch (JsonMappingException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}
		catch (IOException e)
		{
			Logger.getLogger(JsonHelper.class.getName()).log(Level.SEVERE, null,
					e);
		}
		return jsonString;
	}
}
