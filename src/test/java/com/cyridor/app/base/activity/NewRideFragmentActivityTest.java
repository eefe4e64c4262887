/*
 * Walks the New ride wizard page by page against the DispatchRule server, which is set up with two
 * companies: Acme with a six-seat van and Budget with a car. toEstimate carries a ride from the
 * route page through date and time, vehicle type, extras and provider choice up to the estimate
 * page; search, next and text are the small steps it repeats. One test pre-books for tomorrow
 * while signed in and checks the job JSON the server receives. The other starts signed out, signs
 * in from the wizard, calls the company, is refused for a past pickup time, then steps back and
 * books a ride for now.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyridor.app.adapters.VehicleTypeEntry;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewRideFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * Robolectric's application for the test, cast to the app's own base class so the session and
	 * route planner can be reached.
	 */
	final CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();

	static Address address(String line, double lat, double lon) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line);
		a.setLocality("Helsinki");
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	/** Acme (a 6-seat van) and Budget (a 4-seat car), Ann's account; opens New ride from the main menu. */
	NewRideFragmentActivity openNewRide(boolean signedIn) {
		// Ann's account is created before any sign-in, so openNewRide(false) leaves an account
		// that the signed-out test can sign in to later.
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		DispatchServer.Company acme = dispatch.server.addCompany(7, "Acme Taxi", 3, 0);
		acme.phone = "+358100100";
		acme.typeNames.put(2, "Van");
		// Only the van has seats and luggage set; Budget's vehicle gets just vehicle type 1, the
		// car.
		DispatchServer.Vehicle van = dispatch.server.addVehicle(7, 70, 60.171, 24.941);
		van.vtype = 2;
		van.seats = 6;
		van.luggage = 4;
		dispatch.server.addCompany(8, "Budget Cabs", 4, 0).typeNames.put(1, "Car");
		dispatch.server.addVehicle(8, 80, 60.172, 24.942).vtype = 1;
		if (signedIn) {
			signIn();
		}
		// The wizard is built from the intent the main menu started, so it runs with the same
		// extras as in the app.
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		menu.findViewById(R.id.mainMenuNewRideButton).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(NewRideFragmentActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NewRideFragmentActivity.class, started).setup().get();
	}

	void signIn() {
		app.getSession().login("ann@example.com", "secret1");
		// login is asynchronous, so the helper blocks until the session reports that the user is
		// signed in.
		DispatchRule.await(() -> app.getSession().isLoggedIn());
	}

	/** Picks an address as the search screen returns it. */
	static void search(Activity activity, int button, Address result) {
		// The search button only starts AddressSearchActivity; the chosen address comes back as an
		// activity result carrying the Address under "address", the same way the real search
		// screen would return it.
		activity.findViewById(button).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", result));
	}

	static void next(Activity activity) {
		// Taps Next on the navigation bar, then calls DispatchRule.await once with a condition
		// that is already true before the new page is read.
		activity.findViewById(R.id.navigationBarButtonRight).performClick();
		DispatchRule.await(() -> true);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Route, a later pickup on the given day at 10:30, the van for the passengers and bags, Acme. */
	static void toEstimate(NewRideFragmentActivity ride, Calendar day, int passengers, int bags, String note) {
		// The destination row waits for a pickup.
		assertEquals(View.GONE, ride.findViewById(R.id.destinationLinearLayout).getVisibility());
		// The destination row only shows after a pickup is set, so the pickup has to be searched
		// first.
		search(ride, R.id.pickupSearchButton, address("Main Street 1", 60.1699, 24.9384));
		search(ride, R.id.destinationSearchButton, address("Airport Road 9", 60.3172, 24.9633));
		assertEquals("Main Street 1", text(ride, R.id.pickupEditText));
		next(ride);

		assertEquals(ride.getString(R.string.Date_and_time), text(ride, R.id.navigationBarTitle));
		ride.findViewById(R.id.laterRadioButton).performClick();
		ride.findViewById(R.id.dateEditButton).performClick();
		// The date dialog is opened from a click, so the test waits until the newest dialog is a
		// DatePickerDialog before it uses it.
		DispatchRule.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ride.findViewById(R.id.timeEditButton).performClick();
		DispatchRule.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date appears as day.month.year, so a pickup on 5 March 2025 would read 05.03.2025.
		assertEquals(String.format("%1$td.%1$tm.%1$tY", day), text(ride, R.id.dateTextView));
		assertEquals("10:30", text(ride, R.id.timeTextView));
		next(ride);

		// Vehicle types from both companies' capabilities, fewest seats first.
		ListView types = ride.findViewById(R.id.vehicleTypeListView);
		// Two types are listed, Car before Van, which matches the fewest-seats-first order; row 1,
		// the van, is chosen.
		DispatchRule.await(() -> types.getAdapter().getCount() == 2);
		assertEquals("Car", ((VehicleTypeEntry) types.getAdapter().getItem(0)).vehicleType.name);
		assertEquals("Van", ((VehicleTypeEntry) types.getAdapter().getItem(1)).vehicleType.name);
		types.getAdapter().getView(1, null, types).performClick();
		SeekBar seats = ride.findViewById(R.id.passengerAmountSeekBar), luggage = ride.findViewById(R.id.bagAmountSeekBar);
		// The passenger bar's progress is one less than the passenger count, so 3 passengers is
		// progress 2, and the job later carries passengers 3; the bag bar's progress is the bag
		// count itself.
		shadowOf(seats).getOnSeekBarChangeListener().onProgressChanged(seats, passengers - 1, true);
		shadowOf(luggage).getOnSeekBarChangeListener().onProgressChanged(luggage, bags, true);
		((EditText) ride.findViewById(R.id.infoEditText)).setText(note);
		next(ride);

		// Budget has no van: its row gives the reason and cannot be chosen.
		ListView providers = ride.findViewById(R.id.providerListView);
		// Both companies are listed, and Budget comes second because it has no van.
		DispatchRule.await(() -> providers.getAdapter().getCount() == 2);
		View budget = providers.getAdapter().getView(1, null, providers);
		assertEquals(View.VISIBLE, budget.findViewById(R.id.pliUnsupportedTextView).getVisibility());
		assertEquals(ride.getString(R.string.vehicle_type_unsupported), text2(budget, R.id.pliUnsupportedTextView));
		View acme = providers.getAdapter().getView(0, null, providers);
		assertEquals(View.INVISIBLE, acme.findViewById(R.id.pliUnsupportedTextView).getVisibility());
		// Budget's row recycled for Acme shows Acme as supported.
		assertEquals(View.INVISIBLE, providers.getAdapter().getView(0, budget, providers).findViewById(R.id.pliUnsupportedTextView).getVisibility());
		// Choosing Acme moves the wizard to the estimate page, which shows the company's name.
		acme.performClick();
		DispatchRule.await(() -> true);
		assertEquals(ride.getString(R.string.estimate), text(ride, R.id.navigationBarTitle));
		assertEquals("Acme Taxi", text(ride, R.id.providerNameTextView));
	}

	static String text2(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void preBooksARideForLaterInSteps() throws Exception {
		NewRideFragmentActivity ride = openNewRide(true);
		// The pickup is set for tomorrow at 10:30, so the server accepts the time.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		toEstimate(ride, when, 3, 2, "Ring twice");
		assertTrue(text(ride, R.id.priceTextView).startsWith("~ EUR"));

		// Cash is the only way to pay at Acme, so it is chosen already and Pre-book books.
		assertEquals(ride.getString(R.string.payment_pay_with_cash), text(ride, R.id.preBookButton));
		ride.findViewById(R.id.preBookButton).performClick();
		// Pre-book sends the job to the server; the test waits for exactly one job.
		DispatchRule.await(() -> dispatch.server.jobs().size() == 1);

		DispatchServer.Job job = dispatch.server.jobs().values().iterator().next();
		assertEquals(7, job.json.getInt("company_id"));
		assertEquals("Main Street 1", job.json.getJSONObject("route").getString("from_text"));
		assertEquals("Airport Road 9", job.json.getJSONObject("route").getString("to_text"));
		// The expected time is rebuilt from the same Calendar at 10:30:00.000 local time, so
		// "when" in the job must be that exact instant in epoch milliseconds.
		when.set(Calendar.HOUR_OF_DAY, 10);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		assertEquals(when.getTimeInMillis(), job.json.getLong("when"));
		JSONObject extra = job.json.getJSONObject("extra");
		assertEquals("Ring twice", extra.getString("info"));
		assertEquals(2, extra.getInt("vtype"));
		assertEquals(3, extra.getJSONObject("tags").getInt("passengers"));
		assertEquals(2, extra.getJSONObject("tags").getInt("bags"));
		// Paying with cash leaves the job's payment null on the server.
		assertEquals(null, job.payment);

		// The future-ride success page leads to My bookings.
		DispatchRule.await(() -> ride.findViewById(R.id.bookedRidesButton) != null);
		assertEquals(ride.getString(R.string.success), text(ride, R.id.navigationBarTitle));
		ride.findViewById(R.id.bookedRidesButton).performClick();
		Intent bookings = shadowOf(ride).getNextStartedActivity();
		assertEquals(MyBookingsFragmentActivity.class.getName(), bookings.getComponent().getClassName());
		// My bookings is opened with new_booking set to true, and the wizard finishes behind it.
		assertTrue(bookings.getBooleanExtra("new_booking", false));
		assertTrue(ride.isFinishing());
	}

	@Test
	public void signedOutUserSignsInFirstCallsTheCompanyAndAPastTimeIsRefused() throws Exception {
		NewRideFragmentActivity ride = openNewRide(false);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday at 10:30 is used so the server refuses the pre-booking later; there are 2
		// passengers and no bags.
		toEstimate(ride, yesterday, 2, 0, "");

		// Signed out: Pre-book shows the sign-in page, which returns to the estimate once signed in.
		ride.findViewById(R.id.preBookButton).performClick();
		DispatchRule.await(() -> true);
		// Once the sign-in page is showing, the right-hand navigation button reads create account.
		assertEquals(ride.getString(R.string.create_account), text(ride, R.id.navigationBarButtonRight));
		((EditText) ride.findViewById(R.id.emailEditText)).setText("ann@example.com");
		((EditText) ride.findViewById(R.id.passwordEditText)).setText("secret1");
		ride.findViewById(R.id.createAccountButton).performClick();
		// The test waits both for the session to sign in and for the estimate page's Pre-book
		// button to exist again.
		DispatchRule.await(() -> app.getSession().isLoggedIn() && ride.findViewById(R.id.preBookButton) != null);
		assertEquals(ride.getString(R.string.estimate), text(ride, R.id.navigationBarTitle));

		// Call: the call is logged with the provider, then dialled.
		ride.findViewById(R.id.callButton).performClick();
		DispatchRule.await(() -> dispatch.server.calls().size() == 1);
		// The server logs the call with providerid set to NewRideFragmentActivity.lastRideId
		// before the dialler intent starts.
		assertEquals(NewRideFragmentActivity.lastRideId, dispatch.server.calls().get(0).optLong("providerid"));
		Intent call = shadowOf(ride).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL dials Acme's phone number, which was set in openNewRide.
		assertEquals("tel:+358100100", call.getDataString());

		// The pickup time is in the past: the server refuses it and the page says why.
		ride.findViewById(R.id.preBookButton).performClick();
		DispatchRule.await(() -> ride.findViewById(R.id.errorLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals(ride.getString(R.string.booker_error_too_short_notice), text(ride, R.id.errorTextView));
		// After the refusal the error shows the too-short-notice text, and the server still has no
		// jobs.
		assertTrue(dispatch.server.jobs().isEmpty());

		// Back to the schedule for a ride now: the pages keep the choices, and the ride is tracked.
		for (int page = 0; page < 3; page++) {
			// Three Back presses step back from the estimate page through providers and extras to
			// the date and time page.
			ride.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			DispatchRule.await(() -> true);
		}
		ride.findViewById(R.id.nowRadioButton).performClick();
		next(ride);
		// The extras page asks for the vehicle types again; Next waits until they are shown.
		DispatchRule.await(() -> ride.findViewById(R.id.vehicleTypeListProgressBar).getVisibility() == View.GONE);
		next(ride);
		ListView providers = ride.findViewById(R.id.providerListView);
		DispatchRule.await(() -> providers.getAdapter().getCount() == 2);
		providers.getAdapter().getView(0, null, providers).performClick();
		DispatchRule.await(() -> true);
		// The route between the stops is looked up meanwhile; Pre-book waits for it.
		HailFragmentActivityTest.ticking(() -> app.getRoutePlanner().getNavigator().getState() != 1);
		ride.findViewById(R.id.preBookButton).performClick();
		DispatchRule.await(() -> dispatch.server.jobs().size() == 1);
		DispatchServer.Job job = dispatch.server.jobs().values().iterator().next();
		// A ride for now is sent with "when" set to 0, and it keeps the 2 passengers and the van
		// chosen before the Back presses.
		assertEquals(0, job.json.getLong("when"));
		// The route distance must match DispatchServer.meters between the pickup and destination
		// coordinates to within one metre.
		assertEquals(DispatchServer.meters(60.1699, 24.9384, 60.3172, 24.9633), job.json.getJSONObject("route").getDouble("dist"), 1);
		assertEquals(2, job.json.getJSONObject("extra").getJSONObject("tags").getInt("passengers"));
		assertEquals(2, job.json.getJSONObject("extra").getInt("vtype"));
		DispatchRule.await(() -> ride.findViewById(R.id.trackRideButton) != null);
		ride.findViewById(R.id.trackRideButton).performClick();
		Intent tracker = shadowOf(ride).getNextStartedActivity();
		assertEquals(RideTrackerActivity.class.getName(), tracker.getComponent().getClassName());
		// The success page's track button opens the tracker with the new job's id.
		assertEquals(job.id, tracker.getLongExtra("jobid", 0));
	}
}
