/*
 * Empty class; GeocoderService keeps one static instance of it.
 */
package com.cyridor.geocode;

public final class GeocoderLock {
	
}
