/*
 * Drives account creation end to end under Robolectric against the stub dispatch server that
 * DispatchRule provides. openCreateAccount walks from the main menu to the create-account form,
 * fill and chooseCountry enter the data, and submit presses the bar button and returns the toast
 * that press raised. The screen field holds the sign-in activity these helpers share, so
 * openCreateAccount must run first in each test. The tests check the stored registration and the
 * SMS verification that follows it, the same registration under a Turkish default locale, and the
 * order in which the form's checks refuse a submit, ending with the server refusing an email that
 * is already registered.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.activity.CountrySelectionActivity;
import com.cyridor.app.base.activity.SignInFragmentActivity;
import com.cyridor.app.base.activity.VerificationActivity;
import com.cyridor.app.duration.CountryCodes;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.BluegrassCabApp;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountFragmentTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own rule and its own
	 * dispatch.server, whose users, accounts and SMS codes the assertions seed and read.
	 */
	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();
	/**
	 * Set by openCreateAccount; every other helper reads views from it, so calling one first
	 * throws a NullPointerException.
	 */
	SignInFragmentActivity screen;

	/** Main menu -> sign in -> the bar's "Create account" button. */
	void openCreateAccount() {
		List<Integer> events = new ArrayList<>();
		// The listener is added before the menu activity is built so that an event the session
		// raises during setup is not missed; the list keeps only the event codes.
		app.getSession().addListener((event, extra) -> events.add(event));
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// The test goes on only after the session has reported LOGIN_FAILED, so the menu is signed
		// out before its sign-in button is tapped.
		DispatchRule.await(() -> events.contains(SessionListener.LOGIN_FAILED));
		menu.findViewById(R.id.mainMenuSignInButton).performClick();
		// getNextStartedActivity removes the intent the tap recorded, and the sign-in activity is
		// built from it because Robolectric does not launch started activities itself.
		screen = Robolectric.buildActivity(SignInFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The same right-hand bar button later submits the form (see submit), so what it does
		// depends on which fragment is showing.
		screen.findViewById(R.id.navigationBarButtonRight).performClick();
		// Running the main looper commits the posted fragment change, so the create-account views
		// exist before any field is typed.
		shadowOf(screen.getMainLooper()).idle();
	}

	void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	void fill(String first, String last, String email, String password, String repeat, String phone) {
		type(R.id.firstNameEditText, first);
		type(R.id.lastNameEditText, last);
		type(R.id.emailEditText, email);
		type(R.id.passwordEditText, password);
		type(R.id.repeatPasswordEditText, repeat);
		type(R.id.phoneNumberEditText, phone);
	}

	/** Taps the country field and picks the country in CountrySelectionActivity. */
	void chooseCountry(String iso) {
		screen.findViewById(R.id.countryEditText).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, request).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.countryListView);
		int position = 0;
		// Linear scan of the country list for the ISO code; an unknown code runs past the end and
		// get throws, failing the test. The index is passed as both position and item id.
		while (!CountryCodes.countryList.get(position).isoCode.equals(iso))
			position++;
		list.performItemClick(null, position, position);
		assertTrue(countries.isFinishing());
		// Feeds the picker's result intent back to the form as the answer to its request; this is
		// what fills the country, dial code and flag checked afterwards.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
	}

	/** Submits and returns the toast shown. */
	String submit() {
		// Clears earlier toasts so that a message left by a previous submit is not taken for this
		// one; getTextOfLatestToast then returns null if this submit shows none.
		ShadowToast.reset();
		screen.findViewById(R.id.navigationBarButtonRight).performClick();
		shadowOf(screen.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newAccountIsRegisteredWithAnE164PhoneAndGoesOnToVerifyIt() {
		openCreateAccount();
		fill("Cleo", "Moss", "cleo@example.com", "secret3", "secret3", "070-123 45 67");
		chooseCountry("se");
		assertEquals("Sweden", ((EditText) screen.findViewById(R.id.countryEditText)).getText().toString());
		assertEquals("+46", ((EditText) screen.findViewById(R.id.dialCodeEditText)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.countryImageView).getVisibility());
		// Once Sweden is chosen, the phone field is rewritten: the leading zero, the dash and the
		// spaces are dropped, and the server later stores the number with +46 in front.
		assertEquals("701234567", ((EditText) screen.findViewById(R.id.phoneNumberEditText)).getText().toString());
		((CheckBox) screen.findViewById(R.id.licenseCheckBox)).setChecked(true);

		submit();
		// Registration completes asynchronously; the wait covers both the form closing and the
		// stub issuing the SMS code that is read below.
		DispatchRule.await(() -> screen.isFinishing() && dispatch.server.lastSmsCode() != null);

		DispatchServer.User user = dispatch.server.user("cleo@example.com");
		assertEquals("+46701234567", user.phone);
		assertEquals("se", user.country);
		assertEquals("secret3", user.password);
		assertTrue(app.getSession().isLoggedIn());
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		// The verification screen is built from the intent the closing form started, and is given
		// the code the stub last sent.
		VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
		assertFalse(verification.isFinishing());
		((EditText) verification.findViewById(R.id.activity_verification_code_edit_text)).setText(dispatch.server.lastSmsCode());
		verification.findViewById(R.id.activity_verification_ok_button).performClick();
		DispatchRule.await(() -> verification.isFinishing());
		// The user object read earlier shows phoneStatus 1 once the correct code has been
		// confirmed.
		assertEquals(1, user.phoneStatus);
	}

	@Test
	public void aPhoneSetToTurkishRegistersTheNumberForTheChosenCountry() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			openCreateAccount();
			fill("Cleo", "Moss", "cleo@example.com", "secret3", "secret3", "312 345 6789");
			chooseCountry("it");
			assertEquals("+39", ((EditText) screen.findViewById(R.id.dialCodeEditText)).getText().toString());
			((CheckBox) screen.findViewById(R.id.licenseCheckBox)).setChecked(true);
			submit();
			DispatchRule.await(() -> dispatch.server.user("cleo@example.com") != null);
			// With no leading zero, the ten typed digits are kept whole behind the +39 dial code.
			assertEquals("+393123456789", dispatch.server.user("cleo@example.com").phone);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void eachFieldCheckStopsTheSubmitWithItsMessageAndTheServerRefusesATakenEmail() {
		// The email used at the end is registered beforehand, so only the server, not a form
		// check, can refuse it.
		dispatch.server.addAccount("taken@example.com", "secret1", "Ann", "Lee", "+46701234567");
		openCreateAccount();
		// The country and license stay unset through the first five refusals, so each of those
		// messages shows that its check runs before the country and license checks.
		fill("Cleo", "Moss", "cleo@example", "secret3", "secret3", "0701234567");
		assertEquals(app.getString(R.string.invalid_email_address), submit());
		// A mixed-case address passes the email check.
		type(R.id.emailEditText, "Cleo@Example.com");
		// Four characters fail the length check, whereas the seven-character password in the
		// repeat field passes once both fields match.
		type(R.id.passwordEditText, "abcd");
		assertEquals(app.getString(R.string.invalid_password_length), submit());
		type(R.id.passwordEditText, "secret4");
		assertEquals(app.getString(R.string.invalid_password_match), submit());
		type(R.id.passwordEditText, "secret3");
		// A single letter with spaces around it fails the first-name length check.
		type(R.id.firstNameEditText, " C ");
		assertEquals(app.getString(R.string.invalid_firstname_length), submit());
		type(R.id.firstNameEditText, "Cleo");
		type(R.id.lastNameEditText, "M");
		assertEquals(app.getString(R.string.invalid_lastname_length), submit());
		type(R.id.lastNameEditText, "Moss");
		assertEquals(app.getString(R.string.invalid_country), submit());
		chooseCountry("se");
		type(R.id.phoneNumberEditText, "phone");
		assertEquals(app.getString(R.string.invalid_phone_number), submit());
		type(R.id.phoneNumberEditText, "0701234567");
		assertEquals(app.getString(R.string.must_agree_to_the_license_agreement), submit());
		// None of the refused submits reached the server.
		assertNull(dispatch.server.user("cleo@example.com"));

		((CheckBox) screen.findViewById(R.id.licenseCheckBox)).setChecked(true);
		type(R.id.emailEditText, "taken@example.com");
		submit();
		// The server's refusal arrives asynchronously as the _error_user_exists toast; the user
		// stays signed out and on the form, and the existing account is still there.
		DispatchRule.await(() -> app.getString(R.string._error_user_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.getSession().isLoggedIn());
		assertFalse(screen.isFinishing());
		assertNotNull(dispatch.server.user("taken@example.com"));
	}
}
