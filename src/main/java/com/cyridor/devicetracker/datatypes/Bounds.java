/*
 * A pair of E6Point values, each starting at 0,0.
 */
package com.cyridor.devicetracker.datatypes;

public final class Bounds {
	
	public E6Point pointA = new E6Point();
	public E6Point pointB = new E6Point();

}
