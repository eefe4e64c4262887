/*
 * Plain holder pairing a numeric id with a vehicle type name.
 */
package com.cyridor.common.data.vehicle;

public class VehicleType {
	public int id;
	public String name;
}
