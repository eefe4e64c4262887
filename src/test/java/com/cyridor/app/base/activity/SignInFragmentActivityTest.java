/*
 * Drives the sign-in screen end to end against the test dispatch server held by the DispatchRule.
 * Each test starts the main menu, records every session event through a listener into a shared
 * list, and waits on that list or on session state before it asserts. The list is cleared between
 * phases, so each assertion sees only the events of one attempt. The tests cover a refused then
 * accepted password with remember-me, cancelling the automatic sign-in, and the forgot-password
 * dialog.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyridor.app.account.SessionListener;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.BluegrassCabApp;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * Robolectric's application instance, whose session and shared preferences the tests read
	 * directly.
	 */
	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();
	/**
	 * Session events in arrival order; filled by listeners added in openSignIn and in the cancel
	 * test, and cleared between phases.
	 */
	final List<Integer> events = new ArrayList<>();

	/** Starts the main menu (its automatic sign-in without saved user is refused) and opens sign-in from it. */
	SignInFragmentActivity openSignIn() {
		// The listener is added before the menu starts, so the menu's own automatic sign-in
		// attempt is captured too.
		app.getSession().addListener((event, extra) -> events.add(event));
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// With no saved user, the menu's start-up sign-in ends in LOGIN_FAILED; waiting for it
		// keeps that late event out of the list after it is cleared.
		DispatchRule.await(() -> events.contains(SessionListener.LOGIN_FAILED));
		events.clear();
		menu.findViewById(R.id.mainMenuSignInButton).performClick();
		// Robolectric only records the intent the click starts, so the sign-in activity is built
		// from that intent by hand.
		return Robolectric.buildActivity(SignInFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	static void fill(SignInFragmentActivity screen, String email, String password) {
		((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
		((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneSignsInAndIsRemembered() {
		// phoneStatus 1 is the value the verification test reaches after a correct code, so this
		// account skips verification on sign-in.
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567").phoneStatus = 1;
		SignInFragmentActivity screen = openSignIn();

		// On this screen the button with the create-account id is the sign-in button.
		assertEquals("Sign in", ((TextView) screen.findViewById(R.id.createAccountButton)).getText().toString());
		fill(screen, "ann@example.com", "wrong");
		screen.findViewById(R.id.createAccountButton).performClick();
		DispatchRule.await(() -> events.contains(SessionListener.LOGIN_FAILED));
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_wrong_password), shadowOf(refusal).getMessage().toString());
		assertFalse(app.getSession().isLoggedIn());
		assertFalse(screen.isFinishing());
		// One attempt emits LOGIN, two STATE_CHANGED, then its outcome; here the outcome is
		// LOGIN_FAILED.
		assertEquals(Arrays.asList(SessionListener.LOGIN, SessionListener.STATE_CHANGED, SessionListener.STATE_CHANGED,
				SessionListener.LOGIN_FAILED), events);
		events.clear();

		fill(screen, "ann@example.com", "secret1");
		((ToggleButton) screen.findViewById(R.id.rememberMeCheckBox)).setChecked(true);
		screen.findViewById(R.id.createAccountButton).performClick();
		// The remember-me toggle is set before the click so that the stored credentials can be
		// checked below.
		DispatchRule.await(() -> app.getSession().isLoggedIn());

		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList(SessionListener.LOGIN, SessionListener.STATE_CHANGED, SessionListener.STATE_CHANGED,
				SessionListener.LOGGED_IN), events);
		assertEquals("Ann Lee", app.getSession().getUsername());
		// Remember-me stores the email under "username" with the password and a true "remember"
		// flag, the same keys SplashScreenActivityTest.remember writes.
		SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("ann@example.com", prefs.getString("username", null));
		assertEquals("secret1", prefs.getString("password", null));
		assertTrue(prefs.getBoolean("remember", false));
		// The screen finishes without starting another activity, since this account's phone is
		// already verified.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void cancellingTheSignInDialogOfTheMainMenuLeavesTheUserSignedOut() {
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567").phoneStatus = 1;
		// Saved credentials make the menu sign in by itself as it starts, which shows the progress
		// dialog that is cancelled below.
		SplashScreenActivityTest.remember(app, "ann@example.com", "secret1");
		app.getSession().addListener((event, extra) -> events.add(event));
		Bluegrass menu;
		// Holding the stand-in's lock keeps its answer back until the sign-in is cancelled.
		synchronized (dispatch.server) {
			menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			progress.cancel();
			// Runs the main looper's queued work so the cancel is handled before the lock is
			// released.
			shadowOf(menu.getMainLooper()).idle();
		}
		assertTrue(events.contains(SessionListener.LOGIN_CANCEL));
		// Once the block ends the held answer can arrive; waiting 1500 ms gives it time to land,
		// so the asserts below show it was ignored.
		long end = System.currentTimeMillis() + 1500;
		DispatchRule.await(() -> System.currentTimeMillis() > end);

		assertFalse(app.getSession().isLoggedIn());
		assertFalse(events.contains(SessionListener.LOGGED_IN));
		// The sign-in button stays on the menu, as it does for a signed-out user.
		assertTrue(menu.findViewById(R.id.mainMenuSignInButton).isShown());
	}

	/** Types the email on the sign-in page, opens the forgot-password dialog and confirms it; returns the message shown. */
	String askReset(SignInFragmentActivity screen, String email, int event) {
		fill(screen, email, "");
		screen.findViewById(R.id.forgotPasswordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Event 0 means no request is expected, so the wait ends at once and the message comes
		// from local validation.
		DispatchRule.await(() -> event == 0 || events.contains(event));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void forgottenPasswordRequestsAResetCodeForAValidKnownEmail() {
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567");
		SignInFragmentActivity screen = openSignIn();

		// "ann@example" has no domain suffix and is refused locally with no session event, as the
		// next line checks.
		assertEquals(app.getString(R.string.invalid_email_address), askReset(screen, "ann@example", 0));
		assertTrue(events.isEmpty());
		assertEquals(app.getString(R.string.request_password_reset_fail),
				askReset(screen, "nobody@example.com", SessionListener.PASSWORD_CODE_FAILED));
		assertEquals(app.getString(R.string._request_password_reset_success),
				askReset(screen, "ann@example.com", SessionListener.PASSWORD_CODE_SENT));
	}
}
