/*
 * Offer state and its replies, with a lookup for the reply from a given company and vehicle.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

public class OfferStatus {
	
	/**
	 * Stays -1 until a subclass sets it.
	 */
	public int state = -1;
	public int offerId = 0;
	public long jobId = 0;

	public ArrayList<OfferReply> replies = new ArrayList<OfferReply>();


	/**
	 * Returns the first reply matching both ids, or null when none matches or the list is empty.
	 */
	public final OfferReply findReply(int companyId, int vehicleId) {
		
		OfferReply result = null;
		for (OfferReply reply : this.replies) {
			if ((vehicleId == reply.vehicleId) && (companyId == reply.companyId)) {
				result = reply;
				break;
			}
		}
		return result;
	}

}
