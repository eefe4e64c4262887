/*
 * Tests the ride tracker and holds the helpers that the other activity tests import: sign-in,
 * booking through the app's own add-job request, waiting while the main looper's clock runs, and
 * settling between tests. trackRideOnItsWay sets up Acme's taxi 12 with Bob Ray, books a ride,
 * assigns the taxi, marks the ride active and opens the tracker. The tests follow state and
 * position updates from the server, cancel and change destination through the screen, and step the
 * marker glide and the speed easing by hand on the main looper.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cyridor.app.account.JobCallback;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RideTrackerActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * Signs out, which ends the screens' polls, and lets the requests in flight finish while the
	 * stand-in still runs: the app's HTTP threads outlive the test and would answer the next one.
	 */
	static void settle() {
		app().getSession().logout();
		// A wall-clock wait of 500 ms; it does not use the looper clock that await moves forward.
		long end = System.currentTimeMillis() + 500;
		DispatchRule.await(() -> System.currentTimeMillis() > end);
	}

	static CyriDorAppBase app() {
		return (CyriDorAppBase) RuntimeEnvironment.getApplication();
	}

	/** Waits for the condition while the screens' timers run: a quarter second of clock a step. */
	static void await(BooleanSupplier condition) {
		DispatchRule.await(() -> {
			// Each round moves the main looper 250 ms ahead before the condition is checked, so
			// timers and polls posted to it run while the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	static void signIn(DispatchServer server) {
		// phoneStatus is set to 1 on the new account before the app signs in with it.
		server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		app().getSession().login("ann@example.com", "secret1");
		await(() -> app().getSession().isLoggedIn());
	}

	static GoogleMap mapOf(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Acme Taxi with taxi 12, driven by Bob Ray, and Ann signed in. */
	static void signedInWithTaxi(DispatchServer server) {
		server.addCompany(7, "Acme Taxi", 3, 0);
		DispatchServer.Vehicle v = server.addVehicle(7, 12, 60.1705, 24.9405);
		v.driverId = 77;
		v.driverFirstName = "Bob";
		v.driverLastName = "Ray";
		v.avatar = "bob.png";
		signIn(server);
	}

	/** Books a ride from Main Street 1 with the app's own add-job request; returns the job's id. */
	static long book() throws Exception {
		long[] id = { 0 };
		// The destination is left at 0,0 with empty text, so only the pickup, Main Street 1 with
		// Acme as company 7, is booked.
		JSONObject job = new JSONObject("{\"company_id\":7,\"route\":{\"from\":{\"lat\":60.17,\"lon\":24.94},"
				+ "\"from_text\":\"Main Street 1\",\"to\":{\"lat\":0,\"lon\":0},\"to_text\":\"\"}}");
		app().getJobController().requestAddJob(job, null, new JobCallback() {
			public void onJobAdded(long jobId) { id[0] = jobId; }
			// If the server refuses the job, the test fails from inside the callback and reports
			// the refusal code.
			public void onAddJobFailed(int code) { throw new AssertionError("addjob refused: " + code); }
			public void onFailed() {}
			public void onComplete() {}
		});
		// The id starts at 0 and is only set when the job is added, so the wait relies on a real
		// job id never being 0.
		await(() -> id[0] != 0);
		return id[0];
	}

	/** A booked ride with taxi 12 on its way, tracked as a list row starts the tracker. */
	static RideTrackerActivity trackRideOnItsWay(DispatchServer server) throws Exception {
		signedInWithTaxi(server);
		long jobId = book();
		server.assignVehicle(jobId, 12);
		server.setJobState(jobId, DispatchServer.ACTIVE, 1);
		Intent intent = new Intent(app(), RideTrackerActivity.class).putExtra("jobid", jobId);
		// The tracker is built with only the jobid extra, the same way a list row starts it, and
		// it is ready once it shows the callout state and Acme's name.
		RideTrackerActivity tracker = Robolectric.buildActivity(RideTrackerActivity.class, intent).setup().get();
		awaitState(tracker, R.string.job_state_callout);
		await(() -> "Acme Taxi".equals(text(tracker, R.id.vinfo_company_tv)));
		return tracker;
	}

	static void awaitState(RideTrackerActivity tracker, int text) {
		TextView state = (TextView) tracker.findViewById(R.id.pane_aride_state_txt);
		await(() -> tracker.getString(text).equals(state.getText().toString()));
	}

	static LatLng vehicleAt(RideTrackerActivity tracker) {
		// Looks up the map marker whose id matches the tracker's vehicleMarker; get() throws if
		// there is no such marker.
		return mapOf(tracker).getMarkers().stream()
				.filter(m -> m.getId().equals(tracker.vehicleMarker.getId())).findFirst().get().getPosition();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void followsTheRideStateAndTheTaxi() throws Exception {
		RideTrackerActivity tracker = trackRideOnItsWay(dispatch.server);
		DispatchServer.Job job = dispatch.server.jobs().values().iterator().next();
		assertEquals("Main Street 1", text(tracker, R.id.pane_aride_from_txt));
		await(() -> tracker.findViewById(R.id.pane_aride_job_driver_layout).getVisibility() == View.VISIBLE);
		// The brand shows the driver's last name as an initial.
		assertEquals("Bob R.", text(tracker, R.id.pane_activeride_driver_text));
		await(() -> tracker.vehicleMarker != null);
		assertEquals(60.1705, vehicleAt(tracker).latitude, 1e-6);

		// After the server moves taxi 12, the marker must reach the new position, and the speed
		// shows as a whole number of km/h.
		dispatch.server.moveVehicle(7, 12, 60.1715, 24.9415);
		await(() -> Math.abs(vehicleAt(tracker).latitude - 60.1715) < 1e-6);
		assertEquals(24.9415, vehicleAt(tracker).longitude, 1e-6);
		assertTrue(text(tracker, R.id.speedTextView).matches("\\d+ km/h"));

		// State 3 on an active job shows the passenger-on-board text and hides the set-destination
		// row.
		dispatch.server.setJobState(job.id, DispatchServer.ACTIVE, 3);
		awaitState(tracker, R.string.job_state_pob);
		assertEquals(View.GONE, tracker.findViewById(R.id.setDestinationFrameLayout).getVisibility());
	}

	@Test
	public void cancelsTheBookedRideAfterConfirming() throws Exception {
		RideTrackerActivity tracker = trackRideOnItsWay(dispatch.server);
		long jobId = tracker.jobId;
		tracker.findViewById(R.id.cancelRideButton).performClick();
		// Choosing the negative button leaves the ride booked, so the confirming second tap is the
		// one that cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tracker.findViewById(R.id.cancelRideButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		awaitState(tracker, R.string.job_status_canceled);
		assertEquals(DispatchServer.CANCELLED, dispatch.server.jobs().get(jobId).json.getJSONObject("state").getInt("status"));
		assertEquals(View.GONE, tracker.findViewById(R.id.cancelRideButton).getVisibility());
		assertEquals(View.GONE, tracker.findViewById(R.id.shareRideButton).getVisibility());
	}

	@Test
	public void changesTheDestination() throws Exception {
		RideTrackerActivity tracker = trackRideOnItsWay(dispatch.server);
		tracker.findViewById(R.id.setDestinationFrameLayout).performClick();
		Intent search = shadowOf(tracker).getNextStartedActivity();
		assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());

		Address airport = new Address(Locale.US);
		airport.setLatitude(60.3172);
		airport.setLongitude(24.9633);
		airport.setAddressLine(0, "Airport Road 5");
		// The chosen address comes back as a search result; the server's route then gets the new
		// destination while the pickup stays the same.
		shadowOf(tracker).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", airport));

		await(() -> "Airport Road 5".equals(text(tracker, R.id.pane_aride_to_txt)));
		JSONObject route = dispatch.server.jobs().get(tracker.jobId).json.getJSONObject("route");
		assertEquals("Airport Road 5", route.getString("to_text"));
		assertEquals(60.3172, route.getJSONObject("to").getDouble("lat"), 1e-6);
		assertEquals("Main Street 1", route.getString("from_text"));
		assertEquals(View.GONE, tracker.findViewById(R.id.setDestinationFrameLayout).getVisibility());
		assertTrue(mapOf(tracker).getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - 60.3172) < 1e-6));
	}

	@Test
	public void markerGlidesAndSpeedEasesInFortyTwoSteps() {
		// The tracker is built without a jobid, so the glide and easing helpers can be driven
		// directly with no server updates.
		RideTrackerActivity tracker = Robolectric.buildActivity(RideTrackerActivity.class).setup().get();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		tracker.vehicleMarker = tracker.map.addMarker(60.0, 24.0, R.drawable.pin_cab_marker);
		PositionInterpolator glide = new PositionInterpolator(tracker);
		// GeoPoint takes longitude first here, as the asserted latitudes show: 24.0,60.0 puts the
		// marker at latitude 60.0.
		glide.startPoint = new GeoPoint(24.0, 60.0);
		glide.targetPoint = new GeoPoint(24.42, 60.42);
		glide.handler.post(glide.stepRunnable);
		// A step each 20 ms: step 21 of 42 is halfway, step 42 is on the target and the last.
		looper.idleFor(Duration.ofMillis(20 * 20));
		// Latitude moves from 60.00 to 60.42, 0.42 over 42 steps, and step 21 gives 60 + 0.42 ×
		// 21/42 = 60.21.
		assertEquals(60.21, vehicleAt(tracker).latitude, 1e-6);
		assertEquals(24.21, vehicleAt(tracker).longitude, 1e-6);
		looper.idleFor(Duration.ofSeconds(2));
		assertEquals(60.42, vehicleAt(tracker).latitude, 1e-6);
		assertEquals(42, glide.step);

		SmoothAnimator speed = new SmoothAnimator(tracker);
		// The first reading is shown at once, without easing.
		speed.animateTo(42f);
		assertEquals("42 km/h", text(tracker, R.id.speedTextView));
		// Later readings ease over 42 steps (70 ms apart); a new one starts from the shown value.
		speed.animateTo(84f);
		// Runs posted tasks one at a time until the animator reaches step 21 of 42; halfway from
		// 42 to 84 is 63.
		while (speed.step < 21) {
			looper.runOneTask();
		}
		assertEquals("63 km/h", text(tracker, R.id.speedTextView));
		// The new target starts from the shown 63, not from 84, so halfway to 21 is 63 − 42 ×
		// 21/42 = 42.
		speed.animateTo(21f);
		while (speed.step < 21) {
			looper.runOneTask();
		}
		assertEquals("42 km/h", text(tracker, R.id.speedTextView));
		// Once enough time has passed the animator stops at step 42 with the target, 21, showing.
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(42, speed.step);
		assertEquals("21 km/h", text(tracker, R.id.speedTextView));
	}
}
