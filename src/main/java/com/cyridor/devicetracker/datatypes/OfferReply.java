/*
 * A single company and vehicle reply to an offer; all three keys are required, and any missing one
 * throws JSONException.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferReply {
	
	public int companyId = 0;
	public int vehicleId = 0;
	public int replyCode = 0;
	
	
	public OfferReply(JSONObject obj) throws JSONException {
		
		this.companyId = obj.getInt("cid");
		this.vehicleId = obj.getInt("vid");
		this.replyCode = obj.getInt("reply");
	}

}
