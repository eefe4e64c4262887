/*
 * Opens screens that no other test here starts and checks that each shows its own layout: the
 * signal screen's timed switch between layouts, the test map's hail button, and the signed-out
 * message of the bookings and favorites lists.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cyridor.bluegrass.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that no first-commit line starts still open with their own layouts. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Test
	public void screensNothingStartsOpenWithTheirLayouts() {
		SignalActivity signal = Robolectric.buildActivity(SignalActivity.class).setup().get();
		assertEquals(View.VISIBLE, signal.findViewById(R.id.act_signal_0_layout).getVisibility());
		// Every 800 ms the next signal layout is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.GONE, signal.findViewById(R.id.act_signal_0_layout).getVisibility());
		assertEquals(View.VISIBLE, signal.findViewById(R.id.act_signal_1_layout).getVisibility());

		// Only the presence of the hail button is checked here.
		assertNotNull(Robolectric.buildActivity(TestMapActivity.class).setup().get().findViewById(R.id.hailThisTaxiButton));

		// Signed out, both lists say so.
		assertEquals(View.VISIBLE, Robolectric.buildActivity(PreviousBookingsActivity.class).setup().get()
				.findViewById(R.id.notLoggedInLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(FavoriteSelectionActivity.class).setup().get()
				.findViewById(R.id.notLoggedInLinearLayout).getVisibility());
	}
}
