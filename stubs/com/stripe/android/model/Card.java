// Stand-in for the old Stripe Android SDK 1.x (not served by any registry): card details and their local validation.
package com.stripe.android.model;

import com.cyridor.stub.CardChecks;

import java.util.Calendar;

public class Card {
	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		this.number = number == null ? null : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc == null ? null : cvc.trim();
	}

	public boolean validateCard() {
		return validateNumber() && validateExpiryDate() && validateCVC();
	}

	/** Digits only, passing the Luhn check. */
	private boolean validateNumber() {
		return CardChecks.luhn(number);
	}

	/** A month 1-12 of this month or later; two-digit years are taken as 20YY. */
	private boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
			return false;
		}
		int year = expYear < 100 ? 2000 + expYear : expYear;
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
	}

	private boolean validateCVC() {
		return cvc != null && cvc.matches("\\d{3,4}");
	}

	public String getNumber() {
		return number;
	}
}
