package com.cyridor.common.data.vehicle;

/**
 * A vehicle version of a type: seats, luggage and wheelchair places.
 */
public class VehicleVersion {
	public int type;
	public int seats;
	public int luggage;
	public int wc;
}
