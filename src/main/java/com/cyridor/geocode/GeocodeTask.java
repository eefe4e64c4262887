/*
 * A queued geocoding job that TaskQueue starts when it is at the head.
 */
package com.cyridor.geocode;

interface GeocodeTask {
	public void start();
}
