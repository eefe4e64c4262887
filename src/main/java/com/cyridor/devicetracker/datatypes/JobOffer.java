/*
 * Offer status built from JSON. "offerid", "state" and "replies" are required, and "jid" is
 * optional. Each reply is parsed by OfferReply, so one malformed reply throws and stops the whole
 * parse.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JobOffer extends OfferStatus {
	
	public JobOffer(JSONObject obj) throws JSONException {
		
		this.offerId = obj.getInt("offerid");
		this.state = obj.getInt("state");
		// Read as int and widened to the long field; defaults to 0 when absent.
		this.jobId = obj.optInt("jid");
		
		JSONArray objReplies = obj.getJSONArray("replies");
		for (int i = 0; i < objReplies.length(); i++) {
			this.replies.add(new OfferReply(objReplies.getJSONObject(i)));
		}
	}
}
