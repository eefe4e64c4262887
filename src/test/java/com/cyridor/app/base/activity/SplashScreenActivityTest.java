/*
 * Tests what happens at app start for a user whose credentials are saved in the "user"
 * preferences. The main menu reads them and signs in by itself. A user with an unverified phone is
 * sent to verification. With the splash flag on, the menu first starts the splash screen, which
 * signs in a verified user and closes without starting anything else. The helper that saves
 * credentials is shared with other test classes, and the static splash flag is reset after every
 * test.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.AppConfig;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.BluegrassCabApp;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();

	/**
	 * Writes the same three keys the sign-in screen saves with remember-me; commit() writes them
	 * synchronously, so the app can read them when it starts right after.
	 */
	static void remember(Context context, String email, String password) {
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("username", email)
				.putString("password", password).putBoolean("remember", true).commit();
	}

	@After
	public void resetConfig() {
		// splashScreen is a static setting, so leaving it on would send later tests through the
		// splash screen.
		AppConfig.splashScreen = false;
	}

	@Test
	public void rememberedUserWithUnverifiedPhoneSignsInAtStartAndGoesToVerification() {
		// phoneStatus is left unset here, which the verification test reads as 0, so this user is
		// unverified.
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567");
		remember(app, "ann@example.com", "secret1");

		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		DispatchRule.await(() -> app.getSession().isLoggedIn());

		assertEquals("Ann Lee", ((TextView) menu.findViewById(R.id.mainMenuUsernameTextView)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuSignOutButton).getVisibility());
		assertTrue(menu.findViewById(R.id.mainMenuBookedRidesButton).isEnabled());
		assertEquals("ann@example.com", app.getSession().getProfile().email);
		// After the automatic sign-in, the menu's next started activity is phone verification.
		assertEquals(VerificationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashScreenSignsInTheRememberedVerifiedUserAndCloses() {
		// Turned on before the menu is built so the menu starts the splash screen first.
		AppConfig.splashScreen = true;
		dispatch.server.addAccount("bob@example.com", "secret2", "Bob", "Hart", "+46701234568").phoneStatus = 1;
		remember(app, "bob@example.com", "secret2");

		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		Intent splashIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
		DispatchRule.await(() -> splash.isFinishing());

		assertTrue(app.getSession().isLoggedIn());
		assertEquals("Bob Hart", ((TextView) menu.findViewById(R.id.mainMenuUsernameTextView)).getText().toString());
		// Neither screen starts anything, since this user's phoneStatus is 1 and needs no
		// verification.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
