/*
 * Drives the booked-rides screen end to end against the DispatchRule server: three rides are
 * booked through the app and set on the server to closed, cancelled and active, then the user
 * signs in again and opens the screen from the main menu. openMyBookings builds the screen through
 * its lifecycle one step at a time, and row and text read list rows straight from the adapters.
 * The test checks which list each ride lands in, their order and status texts, and that a row
 * starts the tracker for an active ride or the rating screen for a closed one.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.base.activity.RideTrackerActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyBookingsFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/** Main menu, booked rides: the bookings screen, its loading text's endless pulse stopped. */
	static MyBookingsFragmentActivity openMyBookings() {
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		// The booked-rides button is tapped only once it is enabled, and the screen is built from
		// the intent the menu actually started, so it receives the menu's extras.
		await(() -> menu.findViewById(R.id.mainMenuBookedRidesButton).isEnabled());
		menu.findViewById(R.id.mainMenuBookedRidesButton).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MyBookingsFragmentActivity.class.getName(), started.getComponent().getClassName());
		// Only create() has run at this point, so the loading animation can still be cleared
		// before start() and the later steps let the main looper run.
		ActivityController<MyBookingsFragmentActivity> screen = Robolectric.buildActivity(MyBookingsFragmentActivity.class, started).create();
		// The pulse restarts itself from each end, so the looper would never be idle.
		screen.get().loadingTextView.clearAnimation();
		return screen.start().postCreate(null).resume().visible().get();
	}

	/**
	 * Asks the adapter for a fresh row with nothing to recycle, so the row can be read and clicked
	 * without being laid out inside the ListView.
	 */
	static View row(MyBookingsFragmentActivity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsActiveAndClosedBookingsAndOpensThem() throws Exception {
		DispatchServer server = dispatch.server;
		RideTrackerActivityTest.signedInWithTaxi(server);
		// The three rides are booked in the order closed, cancelled, active, and only the active
		// one is given taxi 12.
		long closed = RideTrackerActivityTest.book();
		server.setJobState(closed, DispatchServer.CLOSED, 4);
		long cancelled = RideTrackerActivityTest.book();
		server.setJobState(cancelled, DispatchServer.CANCELLED, 1);
		long active = RideTrackerActivityTest.book();
		server.assignVehicle(active, 12);
		server.setJobState(active, DispatchServer.ACTIVE, 1);
		// Signed in again later: the app knows the bookings only from the server's lists.
		RideTrackerActivityTest.settle();
		RideTrackerActivityTest.signIn(server);

		MyBookingsFragmentActivity bookings = openMyBookings();
		// The pager shows once loading ends; waiting for both counts as well, 2 closed and 1
		// active, keeps the assertions from reading a list that is only partly filled.
		await(() -> bookings.findViewById(R.id.pager).getVisibility() == View.VISIBLE
				&& ((ListView) bookings.findViewById(R.id.closedBookingsListView)).getAdapter().getCount() == 2
				&& ((ListView) bookings.findViewById(R.id.activeBookingsListView)).getAdapter().getCount() == 1);
		assertEquals(View.GONE, bookings.findViewById(R.id.loading).getVisibility());

		ListView activeList = (ListView) bookings.findViewById(R.id.activeBookingsListView);
		assertEquals(1, activeList.getAdapter().getCount());
		View activeRow = row(bookings, R.id.activeBookingsListView, 0);
		assertEquals(bookings.getString(R.string.job_state_callout), text(activeRow, R.id.statusTextView));
		assertEquals("Main Street 1", text(activeRow, R.id.pickUpTextView));
		// Tapping the active row starts the tracker, and the intent carries the booked job's id
		// under "jobid".
		activeRow.performClick();
		Intent tracker = shadowOf(bookings).getNextStartedActivity();
		assertEquals(RideTrackerActivity.class.getName(), tracker.getComponent().getClassName());
		assertEquals(active, tracker.getLongExtra("jobid", 0));

		// Closed and cancelled rides are closed bookings, the newest first.
		bookings.findViewById(R.id.closedButton).performClick();
		assertEquals(1, bookings.pager.getCurrentItem());
		// The cancelled ride was booked after the closed one, so newest-first order puts it at
		// position 0 and the closed ride at position 1.
		View cancelledRow = row(bookings, R.id.closedBookingsListView, 0);
		assertEquals(bookings.getString(R.string.job_status_canceled), text(cancelledRow, R.id.statusTextView));
		View closedRow = row(bookings, R.id.closedBookingsListView, 1);
		assertEquals(bookings.getString(R.string.job_status_closed), text(closedRow, R.id.statusTextView));
		// A closed row opens the rating screen for that job, and the closed tab stays selected
		// afterwards.
		closedRow.performClick();
		Intent rate = shadowOf(bookings).getNextStartedActivity();
		assertEquals(RateDriverActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(closed, rate.getLongExtra("jobid", 0));
		assertTrue(bookings.findViewById(R.id.closedButton).isSelected());
	}
}
