/*
 * Tests the phone verification screen that the main menu starts for a remembered user whose phone
 * is not yet verified. The helpers resend a code through a confirm dialog, then submit codes and
 * return the toast each submission shows. The first test reads the real code from the server and
 * tries a short code, a wrong code and the padded real code. The second test covers the
 * change-number button and signing out with the back key.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.BluegrassCabApp;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();
	/**
	 * Set by openVerification so the tests can read the server-side phone status after each
	 * submit.
	 */
	DispatchServer.User user;

	/** A remembered user with an unverified phone starts the app: the main menu opens verification. */
	VerificationActivity openVerification() {
		// No phoneStatus is set, so the account starts unverified and the menu goes to
		// verification after signing in.
		user = dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567");
		SplashScreenActivityTest.remember(app, "ann@example.com", "secret1");
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		DispatchRule.await(() -> app.getSession().isLoggedIn());
		return Robolectric.buildActivity(VerificationActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	void resend(VerificationActivity screen) {
		screen.findViewById(R.id.activity_verification_request_code_button).performClick();
		// The resend button asks for confirmation first; the positive button sends the request,
		// and the success toast marks its end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DispatchRule.await(() -> app.getString(R.string.new_code_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
	}

	String submit(VerificationActivity screen, String code) {
		// Clearing the toasts makes the wait below end only on the toast of this submission, not
		// one left by an earlier step.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.activity_verification_code_edit_text)).setText(code);
		screen.findViewById(R.id.activity_verification_ok_button).performClick();
		DispatchRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theSmsCodeVerifiesThePhoneAndOnlyFourDigitCodesAreSent() {
		VerificationActivity screen = openVerification();
		assertEquals("+46701234567", ((TextView) screen.findViewById(R.id.activity_verification_phone_number_text_view)).getText().toString());
		resend(screen);
		// The code the server sent in its last SMS, which only the test can read directly.
		String code = dispatch.server.lastSmsCode();

		// A three-digit code gets the four-digit error.
		assertEquals(app.getString(R.string.error_code_should_be_four_digits), submit(screen, "123"));
		// Any code other than the real one is wrong; "1111" is used if the real code happens to be
		// "0000".
		String wrong = code.equals("0000") ? "1111" : "0000";
		assertEquals(app.getString(R.string.error_wrong_code), submit(screen, wrong));
		assertEquals(0, user.phoneStatus);
		assertFalse(screen.isFinishing());

		// Spaces around the code are trimmed, so the padded real code still verifies the phone.
		assertEquals(app.getString(R.string.number_has_been_verified), submit(screen, " " + code + " "));
		assertEquals(1, user.phoneStatus);
		// Verification updates the session's profile as well as the server's record.
		assertEquals(1, app.getSession().getProfile().phoneStatus);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeNumberOpensTheProfileAndBackOffersToSignOut() {
		VerificationActivity screen = openVerification();
		screen.findViewById(R.id.activity_verification_update_profile_button).performClick();
		assertEquals(UpdateProfileFragmentActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The back key opens a dialog; its positive button signs out and finishes the screen once
		// the looper runs the queued work.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(screen.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertFalse(app.getSession().isLoggedIn());
	}
}
