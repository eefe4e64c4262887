/*
 * Walks the booking pages that follow the map pickup against the stub dispatch server, through the
 * payment page and on to a created job and the ride tracker. Which page comes first depends on
 * AppConfig.requiresWhen and requiresExtra. One test starts from the map screen with both flags
 * on. The other two turn them off and prepare the route and fare query straight through the app.
 * The tests check the job JSON the server receives, a signed-out booking that asks for an account,
 * and a card registered during payment. The After method restores the static flags and empties the
 * places list.
 */
package com.cyridor.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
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
public class HailFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	@After
	public void reset() {
		PlacesShadow.places.clear();
		// Both flags are static and the tests turn them off, so they are set back to the value the
		// first test expects.
		AppConfig.requiresWhen = AppConfig.requiresExtra = true;
	}

	final CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();

	/** Waits for the condition while the screens' timers run. */
	static void ticking(BooleanSupplier condition) {
		DispatchRule.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	/**
	 * The view must be a TextView, or the cast fails.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void booksNowFromTheMapPickupBilledToTheCompanyAccount() throws Exception {
		// The company's phone and position are set on the server record before the app asks for
		// them.
		DispatchServer.Company c = dispatch.server.addCompany(7, "Acme Taxi", 3, 0);
		c.phone = "+358100100";
		c.lat = 60.17;
		c.lon = 24.94;
		// The taxi waits outside the map view (its markers are not part of this job).
		dispatch.server.addVehicle(7, 12, 60.2500, 24.9400).vtype = 1;
		PlacesShadow.places.add(PlacesShadow.place("Main Street 1", 60.1700, 24.9400));
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		// An account entry for company 7, whose id 55 and payw 10 later show up in the job's
		// accextra and extra.
		dispatch.server.user("ann@example.com").accs.put(new JSONObject().put("id", 55).put("cid", 7).put("name", "Ann Lee")
				.put("cname", "Globex").put("payw", 10));
		app.getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app.getSession().isLoggedIn());

		// The map pickup: "pick me up here" takes the address under the map centre and opens the booking pages.
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		menu.findViewById(R.id.mainMenuQuickRideButton).performClick();
		// The map screen is built from the intent the menu started.
		ActivityController<HailActivity> mapScreen = Robolectric.buildActivity(HailActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		HailActivity hail = mapScreen.get();
		((SupportMapFragment) hail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.1700, 24.9400), 15));
		// The button enables only once the address under the map centre has been looked up.
		ticking(() -> hail.findViewById(R.id.pickMeUpHereButton).isEnabled());
		assertEquals("Main Street 1", text(hail, R.id.topBarAddressTextView));
		hail.findViewById(R.id.pickMeUpHereButton).performClick();
		ticking(() -> shadowOf(hail).peekNextStartedActivity() != null);
		Intent pages = shadowOf(hail).getNextStartedActivity();
		assertEquals(HailFragmentActivity.class.getName(), pages.getComponent().getClassName());
		// The booking pages cover the map screen, which pauses.
		mapScreen.pause();
		HailFragmentActivity book = Robolectric.buildActivity(HailFragmentActivity.class, pages).setup().get();

		// Brand settings ask for the schedule and the extras first, then the company.
		assertEquals(book.getString(R.string.Date_and_time), text(book, R.id.navigationBarTitle));
		NewRideFragmentActivityTest.next(book);
		assertEquals(book.getString(R.string.extra), text(book, R.id.navigationBarTitle));
		ListView types = book.findViewById(R.id.vehicleTypeListView);
		// The vehicle types fill in asynchronously, so the row is clicked only once the adapter
		// has one.
		DispatchRule.await(() -> types.getAdapter().getCount() > 0);
		types.getAdapter().getView(0, null, types).performClick();
		SeekBar passengers = book.findViewById(R.id.passengerAmountSeekBar);
		// Seek bar progress 1 becomes passengers 2 in the job's tags, so the count is the progress
		// plus one.
		shadowOf(passengers).getOnSeekBarChangeListener().onProgressChanged(passengers, 1, true);
		((TextView) book.findViewById(R.id.infoEditText)).setText("Blue door");
		NewRideFragmentActivityTest.next(book);
		assertEquals(book.getString(R.string.Company), text(book, R.id.navigationBarTitle));
		ListView providers = book.findViewById(R.id.providerListView);
		DispatchRule.await(() -> providers.getAdapter().getCount() > 0);
		providers.getAdapter().getView(0, null, providers).performClick();
		// The confirm page is checked only after both the fare and the arrival time have arrived.
		DispatchRule.await(() -> text(book, R.id.priceTextView).startsWith("~ EUR")
				&& text(book, R.id.timeTextView).contains(book.getString(R.string.timeleft_min_text)));

		// Confirm: addresses, price, arrival time and the payment button.
		assertEquals(book.getString(R.string.confirm), text(book, R.id.navigationBarTitle));
		assertEquals("Main Street 1", text(book, R.id.pickupTextView));
		assertEquals("Acme Taxi", text(book, R.id.providerNameTextView));
		assertTrue(text(book, R.id.priceTextView).startsWith("~ EUR"));
		assertTrue(text(book, R.id.timeTextView).contains(book.getString(R.string.timeleft_min_text)));
		assertEquals(book.getString(R.string.payment_select_payment_method), text(book, R.id.hailTaxiButton));
		book.findViewById(R.id.hailTaxiButton).performClick();
		Intent payIntent = shadowOf(book).getNextStartedActivity();
		assertEquals(PaymentMethodActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(7, payIntent.getIntExtra("cid", 0));

		// Company account, billed.
		PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.paymentLicenseTextView).performClick();
		// The license link is built on the stub server's localhost base and carries the app
		// language, en.
		assertEquals("http://localhost/license?lang=en", shadowOf(pay).getNextStartedActivity().getDataString());
		pay.findViewById(R.id.corporateBookingButton).performClick();
		// The account's company name is shown upper-cased.
		assertEquals("GLOBEX", text(pay, R.id.secondChoicePaymentAccountTitle));
		pay.findViewById(R.id.billBookingButton).performClick();
		// Advances the clock 300 ms so the page's delayed update after choosing billing runs
		// before confirming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		pay.findViewById(R.id.confirmPaymentMethodButton).performClick();
		// Confirming closes the payment page, and the booking is then sent from the booking pages.
		assertTrue(pay.isFinishing());

		DispatchRule.await(() -> dispatch.server.jobs().size() == 1);
		DispatchServer.Job job = dispatch.server.jobs().values().iterator().next();
		assertEquals(7, job.json.getInt("company_id"));
		// The schedule page was left as it was, and the job carries when 0.
		assertEquals(0, job.json.getLong("when"));
		assertEquals("Main Street 1", job.json.getJSONObject("route").getString("from_text"));
		assertEquals(60.17, job.json.getJSONObject("route").getJSONObject("from").getDouble("lat"), 1e-3);
		JSONObject extra = job.json.getJSONObject("extra");
		assertEquals("Blue door", extra.getString("info"));
		assertEquals(1, extra.getInt("vtype"));
		assertEquals(2, extra.getJSONObject("tags").getInt("passengers"));
		assertEquals(10, extra.getInt("payw"));
		assertEquals(55, job.json.getJSONObject("accextra").getInt("id"));

		// The ride is tracked next.
		DispatchRule.await(() -> shadowOf(book).peekNextStartedActivity() != null);
		Intent tracker = shadowOf(book).getNextStartedActivity();
		assertEquals(RideTrackerActivity.class.getName(), tracker.getComponent().getClassName());
		assertEquals(job.id, tracker.getLongExtra("jobid", 0));
		assertTrue(book.isFinishing());
	}

	@Test
	public void withoutScheduleAndExtrasTheCompanyComesFirstAndSignedOutBookingAsksToSignIn() {
		dispatch.server.addCompany(7, "Acme Taxi", 3, 0);
		dispatch.server.addVehicle(7, 12, 60.1705, 24.9405);
		// With both flags off, the company page comes first.
		AppConfig.requiresWhen = AppConfig.requiresExtra = false;
		// Instead of the map screen, the pickup is set on the route planner and the booking is
		// validated by hand. The wait lasts until the fare query reports status 0 with a single
		// item, the one company.
		app.getRoutePlanner().setStop(new AddressStop(NewRideFragmentActivityTest.address("Main Street 1", 60.17, 24.94)), 0);
		app.validateBooking();
		DispatchRule.await(() -> app.getFareQueryManager().getState().getStatus() == 0 && app.getFareQueryManager().getState().getItems().size() == 1);

		// No intent is given, so the pages work from the app's shared route and fare state.
		HailFragmentActivity book = Robolectric.buildActivity(HailFragmentActivity.class).setup().get();
		assertEquals(book.getString(R.string.Company), text(book, R.id.navigationBarTitle));
		ListView providers = book.findViewById(R.id.providerListView);
		providers.getAdapter().getView(0, null, providers).performClick();
		DispatchRule.await(() -> book.getString(R.string.confirm).equals(text(book, R.id.navigationBarTitle)));
		assertEquals(book.getString(R.string.confirm), text(book, R.id.navigationBarTitle));
		book.findViewById(R.id.hailTaxiButton).performClick();
		// Signed out, the booking does not go to the server, and the pages switch to account
		// creation with the email field shown.
		DispatchRule.await(() -> book.getString(R.string.create_account).equals(text(book, R.id.navigationBarButtonRight)));
		assertEquals(book.getString(R.string.create_account), text(book, R.id.navigationBarButtonRight));
		assertEquals(View.VISIBLE, book.findViewById(R.id.emailEditText).getVisibility());
		assertTrue(dispatch.server.jobs().isEmpty());
	}

	@Test
	public void paysByACardRegisteredOnTheWay() throws Exception {
		dispatch.server.addCompany(7, "Acme Taxi", 3, 2);
		dispatch.server.addVehicle(7, 12, 60.1705, 24.9405);
		// The server is set to accept cards, so the payment page offers card as well as cash.
		dispatch.server.acceptCards(true);
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		app.getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app.getSession().isLoggedIn());
		AppConfig.requiresWhen = AppConfig.requiresExtra = false;
		app.getRoutePlanner().setStop(new AddressStop(NewRideFragmentActivityTest.address("Main Street 1", 60.17, 24.94)), 0);
		app.validateBooking();
		DispatchRule.await(() -> app.getFareQueryManager().getState().getStatus() == 0 && app.getFareQueryManager().getState().getItems().size() == 1);
		HailFragmentActivity book = Robolectric.buildActivity(HailFragmentActivity.class).setup().get();
		ListView providers = book.findViewById(R.id.providerListView);
		providers.getAdapter().getView(0, null, providers).performClick();
		DispatchRule.await(() -> book.getString(R.string.confirm).equals(text(book, R.id.navigationBarTitle)));

		// Acme takes cards (processor 2): cash or card; no card yet, so the payment page registers one.
		book.findViewById(R.id.hailTaxiButton).performClick();
		Intent payIntent = shadowOf(book).getNextStartedActivity();
		// The user has no stored card yet, so the payment intent asks for registration and carries
		// the company's processor.
		assertTrue(payIntent.getBooleanExtra("register", false));
		assertEquals(2, payIntent.getIntExtra("processor", 0));
		PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.cardBookingButton).performClick();
		// The clock is advanced so the button's label can change after card is chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(pay.getString(R.string.card_add), text(pay, R.id.confirmPaymentMethodButton));
		pay.findViewById(R.id.confirmPaymentMethodButton).performClick();
		((TextView) pay.findViewById(R.id.cardnumberEditText)).setText("4111111111111111");
		((TextView) pay.findViewById(R.id.cardholderEditText)).setText("Ann Lee");
		((TextView) pay.findViewById(R.id.expdateEditText)).setText("12/30");
		((TextView) pay.findViewById(R.id.cvvEditText)).setText("123");
		((android.widget.ToggleButton) pay.findViewById(R.id.paymentTermsCheckBox)).setChecked(true);
		pay.findViewById(R.id.submitButton).performClick();
		// The card is stored on the server first, and then the confirm button's label changes to
		// confirm-and-book.
		DispatchRule.await(() -> dispatch.server.cards().size() == 1);
		ticking(() -> text(pay, R.id.confirmPaymentMethodButton).equals(pay.getString(R.string.payment_confirm_and_book)));
		pay.findViewById(R.id.confirmPaymentMethodButton).performClick();

		DispatchRule.await(() -> dispatch.server.jobs().size() == 1);
		JSONObject payment = dispatch.server.jobs().values().iterator().next().payment;
		assertEquals("card", payment.getString("type"));
		// The payment refers to the server's stored card by its id.
		assertEquals(dispatch.server.cards().get(0).json.getLong("id"), payment.getLong("card_id"));
		assertEquals(2, payment.getInt("processor"));
		assertTrue(payment.has("notify"));
	}
}
