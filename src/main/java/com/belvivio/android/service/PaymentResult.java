package com.belvivio.android.service;

import com.belvivio.android.factory.PMFactory;

/**
 * Holder of four result strings.
 */
public final class PaymentResult implements PMFactory {

	/**
	 * First string.
	 */
	public String first;
	/**
	 * Second string.
	 */
	public String second;
	/**
	 * Third string.
	 */
	public String third;
	/**
	 * Fourth string.
	 */
	public String fourth;

	
	/**
	 * All four fields start null; callers fill the public fields directly.
	 */
	public PaymentResult(){
	}
}
