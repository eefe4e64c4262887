package com.cyridor.bluegrass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.cyridor.app.account.SessionListener;
import com.cyridor.stub.DispatchRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Test
	public void appStartsAndShowsTheMainMenuSignedOut() {
		BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();
		Object[] managers = {app.getSession(), app.getFareQueryManager(), app.getRoutePlanner(), app.getTrackerDataManager(),
				app.getJobController(), app.getFavoritesManager(), app.getRecentLocations(), app.getPaymentMethodManager(),
				app.getCardPayManager(), app.getGcmRegistrar(), app.getLocationProvider(), app.getNetworkErrorHandler(),
				app.getStorePreferences()};
		for (Object manager : managers) {
			assertNotNull(manager);
		}

		List<Integer> events = new ArrayList<>();
		// The listener is added before the activity is built, so a session event raised while the
		// activity starts is not missed.
		app.getSession().addListener((event, extra) -> events.add(event));
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// No saved user: the automatic sign-in is refused by the server.
		DispatchRule.await(() -> events.contains(SessionListener.LOGIN_FAILED));

		// While signed out only the sign-in button shows, new and quick rides are still offered,
		// and booked rides is only checked for being disabled.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuSignInButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mainMenuSignOutButton).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuNewRideButton).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuQuickRideButton).getVisibility());
		assertFalse(menu.findViewById(R.id.mainMenuBookedRidesButton).isEnabled());
		assertFalse(app.getSession().isLoggedIn());
	}
}
