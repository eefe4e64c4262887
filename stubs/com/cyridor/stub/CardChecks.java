/*
 * Part of the card-gateway stand-ins (Stripe, Conekta, Belvivio's servers, PayU): the Luhn check
 * they all make before they accept or decline a card.
 */
package com.cyridor.stub;

public final class CardChecks {

	/** 12 to 19 digits passing the Luhn check. */
	public static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}
}
