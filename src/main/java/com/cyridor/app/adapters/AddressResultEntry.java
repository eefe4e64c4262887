package com.cyridor.app.adapters;

import android.location.Address;

/**
 *  Used in an AddressResultsAdapter to keep track of addresses and associated distance information
 */
public final class AddressResultEntry implements Comparable {
	final AddressResultsAdapter owner;
    /**
     * Address object
     */
    public Address address;
    /**
     * Distance from the user and the address
     */
	public float distance;

    /**
     * Generate an AddressEntry
     * @param owner location to manage address display
     * @param address address object and associated fields
     * @param distance distance from user to address
     */
	public AddressResultEntry(AddressResultsAdapter owner,Address address,float distance) {
		this.owner=owner;
		this.address=address;
		this.distance=distance;
	}

    /**
     * Compares two address objects based on distance (used to arrange a list of addresses)
     * @param other Other address object to compare distance to
     * @return 1 if this one is farther, -1 if it is nearer, else 0
     */
	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException if compared with anything other than an AddressResultEntry.
		final AddressResultEntry ae=(AddressResultEntry)other;
		// Ascending by distance, so Collections.sort puts the nearest address first.
		if (distance>ae.distance) { return 1; }
		if (distance<ae.distance) { return -1; }
		return 0;
	}
  
}
