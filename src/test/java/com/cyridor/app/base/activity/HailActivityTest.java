/*
 * Tests the map hail screen against the stub dispatch server and holds the static helpers the
 * other screen tests share. The helpers run in the order a user would: set up a company, taxi and
 * place, sign in, open quick ride from the menu, get the map, pan to the taxi and wait for an
 * offer. Every wait goes through await, which advances the main looper clock, so timed polls and
 * lookups in the screens fire. The tests cover hailing and tracking, markers following taxis in
 * and out of the map bounds, and a signed-out hail that signs in first and is then cancelled.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesShadow.class)
public class HailActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@Before
	public void noPlaces() {
		PlacesShadow.reset();
	}

	@After
	public void reset() {
		// AppConfig fields are static and outlive the test, and the alternative test switches this
		// one on.
		AppConfig.alternativeHailView = false;
	}

	/** Waits for the condition while the screens' timers run: a quarter second of clock a step. */
	static void await(BooleanSupplier condition) {
		DispatchRule.await(() -> {
			// Each step moves the clock 250 ms and runs the tasks due by then, so a task posted
			// one second ahead fires within about four steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	static CyriDorAppBase app() {
		// The cast holds only while the test application is a CyriDorAppBase.
		return (CyriDorAppBase) RuntimeEnvironment.getApplication();
	}

	/** A company with taxi 12 in central Helsinki and a place name there. */
	static void cityWithTaxi(DispatchServer server) {
		server.addCompany(7, "Acme Taxi", 3, 0);
		DispatchServer.Vehicle v = server.addVehicle(7, 12, 60.1705, 24.9405);
		v.callsign = "Acme 12";
		// The place sits where panToTaxi centres the camera, 60.1700, 24.9400, so the pickup
		// lookup under the map centre finds it.
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1", 60.1700, 24.9400));
	}

	static void signIn(DispatchServer server) {
		// The account's phoneStatus is set to 1 on the server before the app signs in.
		server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		app().getSession().login("ann@example.com", "secret1");
		// The login completes through the stub server, so the helper returns only once the session
		// reports it is signed in.
		await(() -> app().getSession().isLoggedIn());
	}

	/** Main menu, quick ride: the hail screen that the menu starts. */
	static <T extends FragmentActivity> ActivityController<T> quickRide(Class<T> screen) {
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// Which screen class the menu starts depends on AppConfig.alternativeHailView, and the
		// assert checks that it is the class the caller expects.
		menu.findViewById(R.id.mainMenuQuickRideButton).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The menu's own intent builds the screen, so any extras the menu set reach it.
		return Robolectric.buildActivity(screen, started).setup();
	}

	static GoogleMap mapOf(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The user pans the map to central Helsinki and waits for the visible taxi's marker. */
	static Marker panToTaxi(GoogleMap map) {
		// Zoom 15 on this centre puts taxi 12, at 60.1705, 24.9405, inside the visible bounds.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.1700, 24.9400), 15));
		await(() -> map.getMarkers().stream().anyMatch(Marker::isVisible));
		// The await above ensures at least one visible marker, so get() finds one.
		return map.getMarkers().stream().filter(Marker::isVisible).findFirst().get();
	}

	static JSONObject awaitOffer(DispatchServer server) {
		await(() -> server.offers().size() == 1);
		// The job JSON of the only offer, taken once exactly one offer exists.
		return server.offers().values().iterator().next().job;
	}

	@Test
	public void quickRideHailsTheChosenTaxiAndTracksTheRide() throws Exception {
		cityWithTaxi(dispatch.server);
		signIn(dispatch.server);
		HailActivity hail = quickRide(HailActivity.class).get();
		GoogleMap map = mapOf(hail);

		Marker taxi = panToTaxi(map);
		assertEquals(60.1705, taxi.getPosition().latitude, 1e-6);
		assertEquals("Acme 12", taxi.getTitle());
		assertTrue(taxi.getSnippet().contains("Acme Taxi"));
		// The pickup under the map centre is looked up and shown.
		await(() -> hail.findViewById(R.id.hailThisTaxiButton).isEnabled());
		assertTrue(((TextView) hail.findViewById(R.id.topBarAddressTextView)).getText().toString().contains("Main Street 1"));

		map.clickMarker(taxi);
		// idle() runs the tasks already due without moving the clock, which is enough for the
		// click to fill in the vehicle info.
		shadowOf(hail.getMainLooper()).idle();
		assertEquals(View.VISIBLE, hail.findViewById(R.id.vehicleInfoLinearLayout).getVisibility());
		assertEquals("#12", ((TextView) hail.findViewById(R.id.vinfo_vehicleid_tv)).getText().toString());
		assertEquals("Acme Taxi", ((TextView) hail.findViewById(R.id.vinfo_company_tv)).getText().toString());

		hail.findViewById(R.id.hailThisTaxiButton).performClick();
		JSONObject job = awaitOffer(dispatch.server);
		DispatchServer.Offer offer = dispatch.server.offers().values().iterator().next();
		assertEquals(7, offer.cid);
		assertEquals(12, offer.vid);
		// The pickup is the map centre at 60.1700, and the 1e-3 tolerance accepts it as 60.17.
		assertEquals(60.17, job.getJSONObject("route").getJSONObject("from").getDouble("lat"), 1e-3);
		assertEquals(View.VISIBLE, hail.findViewById(R.id.hail_pending).getVisibility());

		// acceptOffer returns the job id that the tracker intent must carry.
		long jobId = dispatch.server.acceptOffer(offer.id);
		await(() -> hail.findViewById(R.id.hail_result).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, hail.findViewById(R.id.successImageView).getVisibility());
		hail.findViewById(R.id.OKButton).performClick();
		Intent tracker = shadowOf(hail).getNextStartedActivity();
		assertEquals(RideTrackerActivity.class.getName(), tracker.getComponent().getClassName());
		assertEquals(jobId, tracker.getLongExtra("jobid", 0));
		assertTrue(hail.isFinishing());
	}

	@Test
	public void markersFollowTheTaxisInTheVisibleBounds() {
		cityWithTaxi(dispatch.server);
		// Taxi 13 is near taxi 12, while taxi 99 at 61.5, 23.8 is outside the Helsinki view, so
		// two markers are visible at first.
		dispatch.server.addVehicle(7, 13, 60.1702, 24.9402);
		dispatch.server.addVehicle(7, 99, 61.5, 23.8);
		HailActivity hail = quickRide(HailActivity.class).get();
		GoogleMap map = mapOf(hail);
		panToTaxi(map);
		await(() -> visible(map).size() == 2);

		// A taxi that drives on moves its marker; one that leaves the view loses it.
		dispatch.server.moveVehicle(7, 12, 60.1710, 24.9410);
		dispatch.server.moveVehicle(7, 13, 61.5, 23.8);
		// A latitude above 60.1709 shows that taxi 12's marker moved to 60.1710, and taxi 13, now
		// far away, has no visible marker.
		await(() -> visible(map).size() == 1 && visible(map).get(0).getPosition().latitude > 60.1709);
		// One marker in total, not just one visible, so the marker of the taxi that left is
		// removed rather than hidden.
		assertEquals(1, map.getMarkers().size());

		// The map moved to the far taxis: the view's bounds follow the camera.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(61.5, 23.8), 15));
		// Taxis 13 and 99 both sit at 61.5, so after the camera moves there two markers show, both
		// above latitude 61.
		await(() -> visible(map).size() == 2 && visible(map).get(0).getPosition().latitude > 61);
	}

	static List<Marker> visible(GoogleMap map) {
		// The markers currently visible, in the map's order.
		return map.getMarkers().stream().filter(Marker::isVisible).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void signedOutHailSignsInFirstThenTheOfferIsCancelled() throws Exception {
		cityWithTaxi(dispatch.server);
		ActivityController<HailActivity> screen = quickRide(HailActivity.class);
		HailActivity hail = screen.get();
		GoogleMap map = mapOf(hail);
		map.clickMarker(panToTaxi(map));
		await(() -> hail.findViewById(R.id.hailThisTaxiButton).isEnabled());

		hail.findViewById(R.id.hailThisTaxiButton).performClick();
		// Signed out, the hail button starts the sign-in screen instead of sending an offer.
		await(() -> shadowOf(hail).peekNextStartedActivity() != null);
		assertEquals(SignInFragmentActivity.class.getName(), shadowOf(hail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dispatch.server.offers().isEmpty());

		// Back from signing in, the hail goes on.
		screen.pause();
		signIn(dispatch.server);
		screen.resume();
		awaitOffer(dispatch.server);
		DispatchServer.Offer offer = dispatch.server.offers().values().iterator().next();
		await(() -> hail.findViewById(R.id.cancelButton).isEnabled());
		hail.findViewById(R.id.cancelButton).performClick();
		// The cancel shows on the server as the offer's reply becoming 3, before the screen shows
		// its failure result.
		await(() -> dispatch.server.offers().get(offer.id).reply == 3);
		await(() -> hail.findViewById(R.id.hail_result).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, hail.findViewById(R.id.failImageView).getVisibility());
		assertFalse(((TextView) hail.findViewById(R.id.resultTextView)).getText().toString().isEmpty());
	}
}
