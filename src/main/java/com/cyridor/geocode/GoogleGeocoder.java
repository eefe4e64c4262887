package com.cyridor.geocode;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls Google's webservice for geocoding.
 *
 */
public class GoogleGeocoder implements GeocoderBackend {

	/**
	 * Sends request to Google's webservice.
	 * @param requestURI request string
	 * @param maxResults maximum number of addresses returned
	 * @return a possibly empty list of address or null if the call or the parsing of the response failed
	 */
	private static List<Address> fetchAddresses(String requestURI, int maxResults) throws IOException {
		// A new client is created for every request.
		HttpGet request = new HttpGet(requestURI);
		HttpClient client = new DefaultHttpClient();
		List<Address> addresses = null;
		
		try {

			// Fetch the address/es
			String response = EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
			addresses = parseResults(new JSONObject(response), maxResults);
		} catch (ClientProtocolException e) {
			Log.e(GoogleGeocoder.class.getName(), "Error calling Google geocode webservice.", e);
		} catch (JSONException jsone) {
			Log.e(GoogleGeocoder.class.getName(), "Error parsing Google geocode webservice response.", jsone);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return addresses;
	}

	/** 
	 * parse the json 
	 * @return list of max size = maxResults
	 * @throws JSONException 
	 */
	private static List<Address> parseResults(JSONObject jsonResponse, int maxResults) throws JSONException {
		List<Address> addresses = new ArrayList<Address>();
		// A missing status throws JSONException, giving null from fetchAddresses. Any status other
		// than OK gives an empty list.
		String status = jsonResponse.getString("status");
		
		if("OK".equalsIgnoreCase(status)) {
			JSONArray results = jsonResponse.getJSONArray("results");

			// At most maxResults entries are read, and unparseable ones are skipped, so the list
			// can be shorter.
			for(int i=0; i < results.length() && i < maxResults; i++) {
				JSONObject result = results.getJSONObject(i);
				Address address = parseAddress(result);
				if (address != null)
					addresses.add(address);
			}
		}
		return addresses;
	}
	
	/**
	 * Parse a single result from google's json payload.
	 * @return address, or null if the result could not be parsed
	 */
	private static Address parseAddress(JSONObject result) {
		Address address;
		try {
			address = new Address(Locale.getDefault());
			// Needs formatted_address and geometry.location lat/lng; if any is missing the result
			// is skipped.
			address.setAddressLine(0, result.getString("formatted_address"));
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			address.setLatitude(location.getDouble("lat"));
			address.setLongitude(location.getDouble("lng"));
		} catch (JSONException e) {
			address = null;
		}
		return address;
	}

	/** {@inheritDoc} */
	public final List<Address> reverseGeocode(double lat, double lon) throws IOException {
		String requestUri = "http://maps.googleapis.com/maps/api/geocode/json?";
		// A null locale keeps '.' as the decimal separator, and %f prints six decimals, e.g.
		// 59.3293 becomes "59.329300". The language value is the default locale's language code.
		requestUri += String.format((Locale) null, "latlng=%f,%f&sensor=true&language=" + Locale.getDefault().getLanguage(), lat, lon);
		// One result for reverse lookups, six for forward lookups.
		return fetchAddresses(requestUri, 1);
	}

	/** {@inheritDoc} 
	 * @throws IOException */
	public final List<Address> geocode(String address) throws IOException {
		// must encode url if address has not ISO-8859-1 characters
		String requestUri = "http://maps.googleapis.com/maps/api/geocode/json?";
		// The address is URL-encoded as UTF-8, so spaces become '+'.
		requestUri += String.format((Locale) null, "address=%s&sensor=true&language=%s", URLEncoder.encode(address, "UTF-8"), Locale.getDefault().getLanguage());
		return fetchAddresses(requestUri, 6);
	}
	
	@Override
	public final List<Address> geocodeInBounds(String address, double southwestLatitude,
			double southwestLongitude, double northeastLatitude,
			double northeastLongitude) throws IOException {
		// join the sw/ne coordinates into a bounds parameter
		String bounds  = String.format((Locale) null, "%f,%f|%f,%f", 
			southwestLatitude, southwestLongitude, northeastLatitude, northeastLongitude);
		
		String requestUri = "http://maps.googleapis.com/maps/api/geocode/json?";
		requestUri += String.format((Locale) null, "address=%s&bounds=%s&sensor=true&language=%s",
			URLEncoder.encode(address, "UTF-8"), 
			URLEncoder.encode(bounds, "UTF-8"),
			Locale.getDefault().getLanguage());
		return fetchAddresses(requestUri, 6);
	}
}
