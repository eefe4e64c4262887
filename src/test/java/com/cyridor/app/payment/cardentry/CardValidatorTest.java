/*
 * Tests card entry without an activity, running the validator, the brand detection and the two
 * text formatters on standalone EditText and Editable objects. check is the shared path: it sets
 * the number, expiry and security-code fields, detects the brand among the gateway's supported
 * ones, validates, and asserts that the result agrees with the fields' error markers. The name
 * field starts filled, so only the other fields decide the outcome until a test clears it.
 */
package com.cyridor.app.payment.cardentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.cyridor.bluegrass.app.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardValidatorTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These are instance fields, so JUnit gives each test its own set, and a name cleared in one
	 * test does not carry into another.
	 */
	final EditText name = field("Ann Lee"), number = field(""), expiry = field(""), cvv = field("");

	EditText field(String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText(text);
		return field;
	}

	/** Checks a card against the given gateway brands; the number's error, or null. */
	String check(String digits, String date, String code, CardType... supported) {
		List<CardType> brands = Arrays.asList(supported);
		number.setText(digits);
		expiry.setText(date);
		cvv.setText(code);
		// The brand passed in is the one detected from the digits, so a brand the gateway lacks
		// reaches the validator under its own name rather than being replaced.
		boolean valid = CardValidator.isCardValid(context, name, number, expiry, cvv, CardType.fromNumber(digits, brands), brands);
		// The card counts as valid exactly when the number, expiry and security-code fields carry
		// no error; the name field's error is not part of this check.
		assertEquals(valid, number.getError() == null && expiry.getError() == null && cvv.getError() == null);
		return number.getError() == null ? null : number.getError().toString();
	}

	static String mmyy(Calendar when) {
		// Calendar months count from 0, hence the +1, and the year keeps only its last two digits,
		// so month index 0 prints as 01.
		return String.format("%02d/%02d", when.get(Calendar.MONTH) + 1, when.get(Calendar.YEAR) % 100);
	}

	@Test
	public void brandsAreToldByTheirPrefixesAmongTheGatewaysBrands() {
		EnumSet<CardType> all = EnumSet.allOf(CardType.class);
		assertEquals(CardType.Visa, CardType.fromNumber("4111 1111 1111 1111", all));
		assertEquals(CardType.MasterCard, CardType.fromNumber("5555555555554444", all));
		assertEquals(CardType.MasterCard, CardType.fromNumber("2223003122003222", all));
		assertEquals(CardType.AmericanExpress, CardType.fromNumber("378282246310005", all));
		assertEquals(CardType.Discover, CardType.fromNumber("6011111111111117", all));
		assertEquals(CardType.Discover, CardType.fromNumber("6500000000000002", all));
		assertEquals(CardType.JCB, CardType.fromNumber("3530111333300000", all));
		assertEquals(CardType.DinersClub, CardType.fromNumber("30569309025904", all));
		assertEquals(CardType.DinersClub, CardType.fromNumber("36227206271667", all));
		// A brand the gateway lacks is still named (then refused); no known prefix falls back to Visa.
		assertEquals(CardType.AmericanExpress, CardType.fromNumber("378282246310005", EnumSet.of(CardType.Visa)));
		assertEquals(CardType.Visa, CardType.fromNumber("9999", all));
	}

	@Test
	public void numberLengthBrandAndLuhnAreChecked() {
		String invalid = context.getString(R.string.card_number_invalid_number);
		assertNull(check("4111111111111111", "12/49", "123", CardType.Visa, CardType.MasterCard));
		// A 13-digit Visa number passes, while 12 digits fail and a 16-digit number with its last
		// digit changed fails the Luhn check.
		assertNull(check("4222222222222", "12/49", "123", CardType.Visa));
		assertEquals(invalid, check("4111111111111112", "12/49", "123", CardType.Visa));
		assertEquals(invalid, check("411111111111", "12/49", "123", CardType.Visa));
		// Fifteen digits are too few for MasterCard.
		assertEquals(invalid, check("555555555555444", "12/49", "123", CardType.MasterCard));
		assertEquals(context.getString(R.string.card_empty_field), check("", "12/49", "123", CardType.Visa));
		// A recognised brand the gateway lacks gives card_not_supported rather than the
		// invalid-number message.
		assertEquals(context.getString(R.string.card_not_supported), check("378282246310005", "12/49", "1234", CardType.Visa));
		assertNull(check("378282246310005", "12/49", "1234", CardType.AmericanExpress));
		assertNull(check("6011111111111117", "12/49", "123", CardType.Discover));
		// Amex takes 4 or 3 digits of security code, the others exactly 3.
		assertNull(check("378282246310005", "12/49", "123", CardType.AmericanExpress));
		// Two digits are too few even for Amex.
		check("378282246310005", "12/49", "12", CardType.AmericanExpress);
		assertEquals(context.getString(R.string.card_cvv_invalid_number), cvv.getError().toString());
		check("4111111111111111", "12/49", "1234", CardType.Visa);
		assertEquals(context.getString(R.string.card_cvv_invalid_number), cvv.getError().toString());
		name.setText("");
		// Called directly, because check does not look at the name field's error.
		assertFalse(CardValidator.isCardValid(context, name, number, expiry, cvv, CardType.Visa, EnumSet.of(CardType.Visa)));
		assertEquals(context.getString(R.string.card_empty_field), name.getError().toString());
	}

	@Test
	public void expiryIsMonthSlashYearAndValidThroughItsLastDay() {
		String invalidDate = context.getString(R.string.card_date_invalid_date);
		Calendar now = Calendar.getInstance();
		// The current month still passes and the previous month fails, so a card is valid through
		// the last day of its month.
		assertNull(check("4111111111111111", mmyy(now), "123", CardType.Visa));
		assertNull(expiry.getError());
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		check("4111111111111111", mmyy(last), "123", CardType.Visa);
		assertEquals(invalidDate, expiry.getError().toString());
		// A month outside 1 to 12, a missing slash and a one-digit month each fail as an invalid
		// date.
		for (String bad : new String[] { "13/30", "00/30", "1230", "1/30" }) {
			check("4111111111111111", bad, "123", CardType.Visa);
			assertEquals(bad, invalidDate, expiry.getError().toString());
		}
		check("4111111111111111", "", "123", CardType.Visa);
		assertEquals(context.getString(R.string.card_empty_field), expiry.getError().toString());
	}

	@Test
	public void formattersGroupTheNumberByFourAndSlashTheExpiry() {
		Editable text = new SpannableStringBuilder();
		text.append("41111111111111");
		// Fourteen digits become groups of four, with the remainder as the last group.
		new CardNumberFormatter().afterTextChanged(text);
		assertEquals("4111 1111 1111 11", text.toString());
		text.replace(0, text.length(), "41 11");
		// Spacing is worked out again from the digits, so four digits are left with no space.
		new CardNumberFormatter().afterTextChanged(text);
		assertEquals("4111", text.toString());
		Editable date = new SpannableStringBuilder("1230");
		new ExpiryDateFormatter().afterTextChanged(date);
		assertEquals("12/30", date.toString());
		date.replace(0, date.length(), "12/");
		// A trailing slash is removed, leaving the month on its own.
		new ExpiryDateFormatter().afterTextChanged(date);
		assertEquals("12", date.toString());
	}
}
