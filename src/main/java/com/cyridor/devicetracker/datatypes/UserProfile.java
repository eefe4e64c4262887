/*
 * User profile held as fields and converted to and from JSON. toJson logs JSON errors instead of
 * throwing. fromJson requires the text fields.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
	public long id = 0;
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String phone = "";
	public String country = "";
	public int phoneStatus = 0;
	public int emailStatus = 0;
	
	/**
	 * Not included in toJson and not read by fromJson.
	 */
	public int extraStatus = 0;
	

	
	public final JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("id", this.id);
			obj.put("first_name", this.firstName);
			obj.put("last_name", this.lastName);
			obj.put("phone", this.phone);
			obj.put("email", this.email);
			obj.put("country", this.country);
			obj.put("phone_status", this.phoneStatus);
			obj.put("email_status", this.emailStatus);
		} catch (JSONException localJSONException) {
			// Logged rather than thrown, so callers always get an object, possibly only partly
			// filled.
			Logger.getLogger(super.getClass().getName()).log(Level.SEVERE, "JSONException: " + localJSONException.toString());
		}
		
		return obj;
	}
	
	/**
	 * A null object leaves every field unchanged. A missing text key throws JSONException partway
	 * through, after earlier fields such as id and email have already been updated.
	 */
	public final void fromJson(JSONObject obj) throws JSONException {
		
		if (obj != null) {
			this.id = obj.optLong("id", 0);
			this.email = obj.getString("email");
			this.firstName = obj.getString("first_name");
			this.lastName = obj.getString("last_name");
			this.phone = obj.getString("phone");
			this.country = obj.getString("country");
			// Missing status keys give 0.
			this.phoneStatus = obj.optInt("phone_status");
			this.emailStatus = obj.optInt("email_status");
		}
	}
}
