package com.belvivio.android.net;

/**
 * Distinguishes the error types for API and bridge requests.
 * 
 */
enum EndpointType {
	/**
	 * Specifies the API server. 
	 */
	API,
	
	/**
	 * Specifies the bridge server. 
	 */
	BRIDGE
}
