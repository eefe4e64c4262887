/*
 * Maps numeric gateway error codes to string resource ids; the table is filled in the constructor
 * and only read afterwards.
 */
package com.cyridor.app.payment.belvivio;

import com.cyridor.bluegrass.app.R;

import java.util.HashMap;

public final class BelvivioErrorMap {
	HashMap<Integer, Integer> errorMessages = new HashMap<Integer, Integer>();

	public BelvivioErrorMap() {
		errorMessages.put(0x300000, R.string.card_blacklisted);
		errorMessages.put(0x400000, R.string.gateway_deny);
		errorMessages.put(0x500000, R.string.ip_blacklisted);
		errorMessages.put(0x100000, R.string.gateway_error);
		errorMessages.put(0x600000, R.string.bank_deny);

	}

	public final boolean hasMessage(int code) {
		return this.errorMessages.containsKey(code);
	}

	/**
	 * Call hasMessage first: an unmapped code makes get return null, and unboxing that null to int
	 * throws NullPointerException.
	 */
	public final int getMessageResource(int code) {
		return this.errorMessages.get(code);
	}
}
