package com.cyridor.geocode;

import android.location.Address;

import java.io.IOException;
import java.util.List;

/**
 * Backend for geocoding operations.
 */
public interface GeocoderBackend {

	/**
	 * reverse geocode request to backend
	 * @param lat
	 * @param lon
	 * @return list of addresses or null if no results or problems were encountered
	 * @throws IOException 
	 */
	public List<Address> reverseGeocode(double lat, double lon) throws IOException;


	/**
	 * Performs geocoding of an address
	 * @param address to geocode
	 * @return list of addresses or null if no results or problems were encountered
	 * @throws IOException 
	 */
	public List<Address> geocode(String address) throws IOException;



	/**
	 * performs a geocoding of an address within a given bounded area
	 * @param address to geocode
	 * @param southwestLatitude bound in degrees
	 * @param southwestLongitude bound in degrees
	 * @param northeastLatitude bound in degrees
	 * @param northeastLongitude bound in degrees
	 * @return list of addresses or null if no results or problems were encountered
	 * @throws IOException 
	 */
	public List<Address> geocodeInBounds(String address, double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude) throws IOException;
}
