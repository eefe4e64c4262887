package com.belvivio.android.service;

/**
 * Enumeration of possible supported payment method.
 *
 */
public enum PaymentMethod {

	/**
	 * Credit card payment method.
	 */
	CreditCard,
	
	/**
	 * Direct Debit payment method.
	 */
	DirectDebit,
	
	/**
	 * Direct Debit payment method using ELV.
	 */
	ELV;
	
	
}
