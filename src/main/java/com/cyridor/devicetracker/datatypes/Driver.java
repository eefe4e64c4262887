/*
 * Holds a driver's ids, name and phone number, created empty or parsed from a JSON object in which
 * every key except "cat" is required and throws JSONException when absent.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class Driver {
	public long id;
	public long companyId;
	public String firstName;
	public String lastName;
	public String phoneNumber;
	public int category=15;
	
	public Driver() {
		super();
	}

	public Driver(JSONObject json) throws JSONException {
		super();
		this.id = json.getLong("id");
		// optInt yields 0 when "cat" is missing, so a parsed driver never keeps the field default
		// of 15.
		this.category = json.optInt("cat");
		this.companyId = json.getLong("cid");
		this.firstName = json.getString("first_name");
		this.lastName = json.getString("last_name");
		this.phoneNumber = json.getString("phone_number");
	}
}
