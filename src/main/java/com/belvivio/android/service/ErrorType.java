package com.belvivio.android.service;

/**
 * Definition of possible error type emitted by service.
 * 
 * 
 */
public enum ErrorType {

	/**
	 * Internal error.
	 */
	INTERNAL,
	
	/**
	 * Not initialized calling service.
	 */
	NOT_INIT,
	
	/**
	 * Wrong parameters.
	 */
	WRONG_PARAMS,
	
	/**
	 * I/O error.
	 */
	IO,
	
	/**
	 * API error (error sent by server).
	 * @see {@link PMError}
	 */
	API,
	
	/**
	 * Error from the bridge.
	 */
	BRIDGE;
}
