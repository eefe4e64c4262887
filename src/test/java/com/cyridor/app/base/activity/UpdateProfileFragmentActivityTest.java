/*
 * Tests the profile screen opened from the main menu after an automatic sign-in with saved
 * credentials. It checks how the stored profile fills the fields, that an email already used by
 * another account is refused with the screen left open, and that accepted edits are normalized and
 * reach three places: the server's user record, the app session and the menu's name label. The
 * server User object is read directly to see what the server stored.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();

	/**
	 * Reads the current text of any TextView on the screen, EditText included, by id.
	 */
	String text(UpdateProfileFragmentActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void profileEditsReachTheServerAndTheSessionAndATakenEmailIsRefused() {
		DispatchServer.User user = dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567");
		// The lowercase code "se" is shown as the country name "Sweden" in a disabled field with a
		// flag image.
		user.country = "se";
		user.phoneStatus = 1;
		// A second account whose email is used below to trigger the "taken email" refusal.
		dispatch.server.addAccount("bob@example.com", "secret2", "Bob", "Hart", "+46701234568");
		SplashScreenActivityTest.remember(app, "ann@example.com", "secret1");
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		DispatchRule.await(() -> app.getSession().isLoggedIn());
		menu.findViewById(R.id.profileButton).performClick();
		UpdateProfileFragmentActivity screen = Robolectric.buildActivity(UpdateProfileFragmentActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		assertEquals("Ann", text(screen, R.id.firstNameEditText));
		assertEquals("ann@example.com", text(screen, R.id.emailEditText));
		assertEquals("Sweden", text(screen, R.id.countryEditText));
		assertFalse(screen.findViewById(R.id.countryEditText).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.countryImageView).getVisibility());
		// The stored phone "+46701234567" is split into the country code "+46" and the local part
		// "701234567".
		assertEquals("+46", text(screen, R.id.phoneCodeEditText));
		assertEquals("701234567", text(screen, R.id.phoneNumberEditText));

		((EditText) screen.findViewById(R.id.emailEditText)).setText("bob@example.com");
		screen.findViewById(R.id.navigationBarButtonRight).performClick();
		// The server's refusal is reported only by a toast, so the test waits for one to appear.
		DispatchRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.clientservice_error_post_profileupdate), ShadowToast.getTextOfLatestToast());
		// The refused edit leaves the server record as it was.
		assertEquals("ann@example.com", user.email);
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.emailEditText)).setText("annie@example.com");
		((EditText) screen.findViewById(R.id.firstNameEditText)).setText(" Annie ");
		((EditText) screen.findViewById(R.id.phoneNumberEditText)).setText("073-123 45 67");
		screen.findViewById(R.id.navigationBarButtonRight).performClick();
		DispatchRule.await(() -> screen.isFinishing());

		assertEquals("annie@example.com", user.email);
		assertEquals("Annie", user.firstName);
		assertEquals("+46731234567", user.phone);
		// A changed phone number resets phoneStatus to 0, which makes it unverified again.
		assertEquals(0, user.phoneStatus);
		// The session's username is first name, a space and last name, so it becomes "Annie Lee".
		assertEquals("Annie Lee", app.getSession().getUsername());
		assertEquals("+46731234567", app.getSession().getProfile().phone);
		assertEquals("Annie Lee", ((TextView) menu.findViewById(R.id.mainMenuUsernameTextView)).getText().toString());
		assertTrue(app.getSession().isLoggedIn());
	}
}
