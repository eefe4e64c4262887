/*
 * Part of the card-gateway stand-ins (Stripe, Conekta, Belvivio's servers, PayU): the Luhn check
 * they all make before they accept or decline a card, and the cards behind the tokens they issue,
 * which the dispatch stand-in asks for as the real server asks the gateway.
 */
package com.cyridor.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CardChecks {
	private static final Map<String, String[]> issued = new ConcurrentHashMap<String, String[]>();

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

	/** Keeps the card's last four digits and brand under the token a gateway issues for it; returns the token. */
	public static String issue(String token, String number) {
		String brand = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
				: number.matches("3[47].*") ? "Amex" : number.matches("6011.*|65.*") ? "Discover" : "card";
		issued.put(token, new String[] { number.substring(number.length() - 4), brand });
		return token;
	}

	/** {last four digits, brand} of the card behind a token, or null for a token no gateway issued. */
	public static String[] card(String token) {
		return issued.get(token);
	}
}
