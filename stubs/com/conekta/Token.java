// Stand-in for the Conekta Java client (not served by any registry): card tokens; create checks the card, then declines it unless Conekta.setAccepting(true).
package com.conekta;

import com.cyridor.stub.CardChecks;

import org.json.JSONObject;

import java.util.Calendar;

public class Token {
	private static int tokenCount;

	private final String id;

	private Token(String id) {
		this.id = id;
	}

	/** params is {"card": {"name", "number", "exp_month", "exp_year", "cvc", ...}}. */
	public static Token create(JSONObject params) throws Exception {
		// Every check below runs locally; the real Conekta client sends these card fields to
		// Conekta's API, whose servers validate the card and issue the token.
		if (Conekta.apiKey == null || Conekta.apiKey.length() == 0) {
			throw new Exception("Please include your api key.");
		}
		JSONObject card = params.getJSONObject("card");
		String number = card.optString("number").replaceAll("[\\s-]", "");
		if (!CardChecks.luhn(number)) {
			throw new Exception("The card number is invalid.");
		}
		if (card.optString("name").trim().length() == 0) {
			throw new Exception("The cardholder name is missing.");
		}
		int month = card.optInt("exp_month", 0);
		int year = card.optInt("exp_year", 0);
		year = year < 100 ? 2000 + year : year;
		Calendar now = Calendar.getInstance();
		if (month < 1 || month > 12 || year < now.get(Calendar.YEAR)
				|| (year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1)) {
			throw new Exception("The card has expired or its expiry date is invalid.");
		}
		if (!card.optString("cvc").matches("\\d{3,4}")) {
			throw new Exception("The card security code is invalid.");
		}
		if (!Conekta.accepting) {
			throw new Exception("The card was declined.");
		}
		synchronized (Token.class) {
			return new Token(CardChecks.issue("tok_conekta_" + ++tokenCount, number));
		}
	}

	public String getId() {
		return id;
	}
}
