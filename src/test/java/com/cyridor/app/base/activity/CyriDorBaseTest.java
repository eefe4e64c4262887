/*
 * Checks that the main menu's call button dials the number in the phone_button_number resource and
 * that its promotions button opens the promotions_url address.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CyriDorBaseTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Test
	public void mainMenuCallsTheCompanyAndOpensThePromotions() {
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		DispatchRule.await(() -> true);
		menu.findViewById(R.id.mainMenuCallButton).performClick();
		// Taking this intent off the queue leaves the promotions intent as the next one for the
		// second check.
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The expected values come from the same string resources the menu reads, so the test
		// holds for any brand's values.
		assertEquals("tel:" + menu.getString(R.string.phone_button_number), call.getDataString());

		menu.findViewById(R.id.mainMenuPromotionsButton).performClick();
		Intent promotions = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promotions.getAction());
		assertEquals(menu.getString(R.string.promotions_url), promotions.getDataString());
	}
}
