/*
 * Checks the alternative hail screen end to end against the stub dispatch server. It shows the
 * driver's photo and opens the enlarged photo, sends a hail for taxi 12 and reports the server's
 * decline. A later pickup change must not book again, and destroying the screen must leave no poll
 * queued. It reuses the shared helpers in HailActivityTest and restores the two AppConfig statics
 * it changes after each test.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.HailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.AppConfig;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesShadow.class)
public class AlternativeHailActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * Captured when the test object is built, before the test overwrites the static, so the After
	 * method can put the app-wide value back for later tests.
	 */
	private final String avatarBase = AppConfig.driverAvatarUrlBase;

	@Before
	public void noPlaces() {
		PlacesShadow.reset();
	}

	@After
	public void reset() {
		AppConfig.alternativeHailView = false;
		AppConfig.driverAvatarUrlBase = avatarBase;
	}

	@Test
	public void showsTheDriversPhotoAndReportsADeclinedHail() throws Exception {
		HailActivityTest.cityWithTaxi(dispatch.server);
		// Gives taxi 12 a driver id and an avatar file, so the vehicle info has a photo to show
		// and to pass on.
		DispatchServer.Vehicle taxi = dispatch.server.addVehicle(7, 12, 60.1705, 24.9405);
		taxi.driverId = 55;
		taxi.avatar = "black.png";
		HailActivityTest.signIn(dispatch.server);
		// Both statics are set before the menu builds the screen, so the screen starts with them.
		AppConfig.alternativeHailView = true;
		AppConfig.driverAvatarUrlBase = "assets://vehicles/sedan/";
		ActivityController<AlternativeHailActivity> screen = HailActivityTest.quickRide(AlternativeHailActivity.class);
		AlternativeHailActivity hail = screen.get();
		GoogleMap map = HailActivityTest.mapOf(hail);

		// panToTaxi returns the first visible marker, and clicking it opens that taxi's vehicle
		// info.
		map.clickMarker(HailActivityTest.panToTaxi(map));
		await(() -> hail.findViewById(R.id.vinfo_driver_image_full).getVisibility() == View.VISIBLE);
		assertEquals("#12", ((TextView) hail.findViewById(R.id.vinfo_vehicleid_tv)).getText().toString());
		hail.findViewById(R.id.vinfo_driver_image_full).performClick();
		// getNextStartedActivity takes the intent off the queue, so the null check after OK sees
		// only what OK itself started.
		Intent photo = shadowOf(hail).getNextStartedActivity();
		assertEquals(DriverEnlargeActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("black.png", photo.getStringExtra("avatar"));

		await(() -> hail.findViewById(R.id.hailThisTaxiButton).isEnabled());
		hail.findViewById(R.id.hailThisTaxiButton).performClick();
		await(() -> dispatch.server.offers().size() == 1);
		DispatchServer.Offer offer = dispatch.server.offers().values().iterator().next();
		assertEquals(12, offer.vid);
		// The decline goes through the stub server, and the screen only learns of it on a later
		// poll, which the ticking await drives.
		dispatch.server.declineOffer(offer.id, 10);
		await(() -> hail.findViewById(R.id.hail_result).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, hail.findViewById(R.id.failImageView).getVisibility());
		assertTrue(((TextView) hail.findViewById(R.id.resultTextView)).getText().toString().contains("\n"));
		hail.findViewById(R.id.OKButton).performClick();
		// After a decline, OK starts nothing, where an accepted hail opens the ride tracker.
		assertEquals(null, shadowOf(hail).getNextStartedActivity());

		// A pickup changed later, with no press, starts no new booking.
		HailActivityTest.app().getRoutePlanner().setStop(new AddressStop(NewRideFragmentActivityTest.address("Main Street 3", 60.1710, 24.9420)), 0);
		// Waits until the navigator holds the new stop, longitude 24.9420, so the asserts below
		// run after the change has gone through.
		await(() -> HailActivityTest.app().getRoutePlanner().getNavigator().getFromAddress() != null
				&& HailActivityTest.app().getRoutePlanner().getNavigator().getFromAddress().getLongitude() == 24.9420);
		assertEquals(View.GONE, hail.findViewById(R.id.hail_pending).getVisibility());
		// Still only the one offer, the declined one.
		assertEquals(1, dispatch.server.offers().size());

		// Destroyed without finishing, as on rotation, the screen leaves no route poll behind.
		screen.pause().stop().destroy();
		assertFalse(hail.pollHandler.hasCallbacks(hail.pollRunnable));
	}
}
