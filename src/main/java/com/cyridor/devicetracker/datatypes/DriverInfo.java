/*
 * Driver record read from and written to JSON. Nested tag, extra-tag and assignment objects are
 * stored as JSON text and parsed again in toJson. Times are kept in milliseconds and written in
 * seconds.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class DriverInfo {
	public int id = 0;
	public int type = 0;
	public int companyId = 0;
	public String name = "";
	public String companyName = "";
	public String firstName = "";
	public String lastName = "";
	public String phone = "";
	/**
	 * Defaults to "{}" so toJson can always parse it, even when the input had no tags.
	 */
	public String tags = "{}";
	/**
	 * Stays null when the input had no "etags", and toJson then leaves the key out.
	 */
	public String extraTags = null;
	/**
	 * Stays null when the input had no "assign" object, and toJson then leaves the key out.
	 */
	public String assignment = null;
	public int flags = 0;
	public int payWeight = 0;
	public long createdTime = 0;
	
	
	public DriverInfo() {}
	
	/**
	 * Only "id" and "cid" are required; if either is missing, getInt throws JSONException. Other
	 * keys fall back to 0 or empty values.
	 */
	public DriverInfo(JSONObject obj) throws JSONException {
		
		this.id = obj.getInt("id");
		this.companyId = obj.getInt("cid");
		this.type = obj.optInt("t");
		// org.json's optString with no fallback gives an empty string when the key is missing.
		this.name = obj.optString("name");
		this.companyName = obj.optString("cname", "");
		this.firstName = obj.optString("fname", "");
		this.lastName = obj.optString("lname", "");
		this.phone = obj.optString("phone", "");
		this.payWeight = obj.optInt("payw", 0);
		// Input is in seconds and stored in milliseconds; for example, 1500 becomes 1500000.
		this.createdTime = (1000L * obj.optLong("cts"));
		
		this.flags = obj.optInt("flags");
		
		// A tags value that is not a JSON object leaves the default "{}" in place.
		JSONObject objTags = obj.optJSONObject("tags");
		if (objTags != null) {
			this.tags = objTags.toString();
		}
		
		JSONObject objEtags = obj.optJSONObject("etags");
		if (objEtags != null) {
			this.extraTags = objEtags.toString();
		}
		
		JSONObject objAssignment = obj.optJSONObject("assign");
		if (objAssignment != null) {
			this.assignment = objAssignment.toString();
		}
	}
	
	
	
	public final JSONObject toJson() throws JSONException {
		
		JSONObject obj = new JSONObject();
		
		obj.put("id", this.id);
		obj.put("t", this.type);
		obj.put("cid", this.companyId);
		obj.put("name", this.name);
		obj.put("cname", this.companyName);
		obj.put("fname", this.firstName);
		obj.put("lname", this.lastName);
		obj.put("phone", this.phone);
		obj.put("flags", this.flags);
		obj.put("payw", this.payWeight);
		// Integer division back to seconds drops any sub-second part; for example, 1500999 gives
		// 1500.
		obj.put("cts", (this.createdTime / 1000L));
		// Throws JSONException if tags was set to text that is not a JSON object.
		obj.put("tags", new JSONObject(this.tags));
		
		if (this.extraTags != null) {
			obj.put("etags", new JSONObject(this.extraTags));
		}
		
		if (this.assignment != null) {
			obj.put("assign", new JSONObject(this.assignment));
		}
		
		return obj;
	}

}
