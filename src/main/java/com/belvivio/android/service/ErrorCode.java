package com.belvivio.android.service;

/**
 * Enumeration of possible errors detected by the bridge.
 *
 */
public enum ErrorCode {

	/**
	 * CVC value not valid.
	 */
	CC_INVALID_CVC,

	/**
	 * Expiry date invalid.
	 */
	CC_INVALID_EXPIRY,

	/**
	 * Expiry year value invalid.
	 */
	CC_INVALID_EXP_YEAR,
	/**
	 * Expiry month value invalid.
	 */
	CC_INVALID_EXP_MONTH,

	/**
	 * Card number not valid.
	 */
	INVALID_NUMBER,
	
	/**
	 * Card holder name invalid.
	 */
	INVALID_HOLDER,

	/**
	 * Other error (unknown).
	 */
	UNKNOWN;
	
	
}
