/*
 * Checks the payment history screen reached from the card menu: three closed card rides each get a
 * payment request, one is paid through the card pay manager and one is denied, and each one then
 * appears in its own list (pending requests, receipts, failed payments). The screen is built
 * through its lifecycle one step at a time so its loading animation can be stopped first. A
 * pending row and a receipt row each start CardPayActivity, and the receipt_confirmation extra
 * tells the two cases apart.
 */
package com.cyridor.app.base.activity;

import static com.cyridor.app.payment.gateway.GatewayRegistrarTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.base.activity.navigationbar.login.CardMenuFragmentTest;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.payment.gateway.GatewayRegistrarTest;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryFragmentActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/** A closed card ride whose driver asked for amount. */
	static long requested(DispatchServer server, long card, long amount) throws Exception {
		// Books with card payment details through GatewayRegistrarTest, closes the job, then has
		// the server raise a payment request for the amount.
		long job = GatewayRegistrarTest.book(new JSONObject().put("type", "card").put("card_id", card).put("processor", 2));
		server.setJobState(job, DispatchServer.CLOSED, 4);
		server.createPaymentRequest(job, amount);
		return job;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(PaymentHistoryFragmentActivity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		// Each of the three lists is expected to hold exactly one payment, so the helper checks
		// the count before it builds row 0.
		assertEquals(1, view.getAdapter().getCount());
		return view.getAdapter().getView(0, null, view);
	}

	@Test
	public void pendingPaidAndFailedPaymentsAreListedAndRowsOpenTheRequestOrTheReceipt() throws Exception {
		DispatchServer server = dispatch.server;
		GatewayRegistrarTest.signIn(server, 2);
		server.acceptCards(true);
		CardMenuFragmentTest.addCard(server, "4111111111111111");
		long card = server.cards().get(0).json.getLong("id");
		long pending = requested(server, card, 20000);
		long paid = requested(server, card, 30000);
		long denied = requested(server, card, 40000);
		// Only done[0] is set, by the payment callback; the wait below also needs the denied job's
		// payStatus to reach 21.
		boolean[] done = { false, false };
		app().getCardPayManager().makePayment(paid, 3000, null, null, new CardPayCallback() {
			public void onComplete() { done[0] = true; }
			public void onFailure() {}
		});
		app().getCardPayManager().denyPayment(denied);
		DispatchRule.await(() -> done[0] && server.jobs().get(denied).payStatus == 21);

		// Card menu, previous payments.
		CardMenuFragmentActivity menu = Robolectric.buildActivity(CardMenuFragmentActivity.class).setup().get();
		menu.findViewById(R.id.previousPaymentsButton).performClick();
		// The menu's start request is read from the application's shadow, not from the menu
		// activity.
		Intent started = shadowOf(app()).getNextStartedActivity();
		ActivityController<PaymentHistoryFragmentActivity> controller = Robolectric.buildActivity(PaymentHistoryFragmentActivity.class, started).create();
		// The animation is cleared between create() and start(), just as on the booked-rides
		// screen, before the lifecycle continues.
		controller.get().loadingTextView.clearAnimation();
		PaymentHistoryFragmentActivity history = controller.start().postCreate(null).resume().visible().get();
		DispatchRule.await(() -> history.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.loading).getVisibility());
		assertEquals(0, history.pager.getCurrentItem());
		assertTrue(history.findViewById(R.id.paymentsButton).isSelected());

		View request = row(history, R.id.paymentsListView);
		assertEquals(Long.toString(pending), text(request, R.id.referenceTextView));
		// Amounts are in thousandths of the shown unit, so 20000 shows as 20.00.
		assertEquals("20.00", text(request, R.id.fareTextView));
		assertEquals("Acme Taxi", text(request, R.id.companyTextView));
		View receipt = row(history, R.id.receiptsListView);
		assertEquals(Long.toString(paid), text(receipt, R.id.referenceTextView));
		// The receipt total is the 30000 requested plus the 3000 passed to makePayment, which
		// gives 33000 and shows as 33.00.
		assertEquals("33.00", text(receipt, R.id.totalTextView));
		View failed = row(history, R.id.failedListView);
		assertEquals(Long.toString(denied), text(failed, R.id.referenceTextView));
		// A failed row shows the reason text followed by the pay status in brackets, here 21 from
		// the denial.
		assertEquals(history.getString(R.string.payment_failed_client_cancel) + " [21]", text(failed, R.id.reasonTextView));
		history.findViewById(R.id.failedButton).performClick();
		// The failed tab is page 2, after payments at 0.
		assertEquals(2, history.pager.getCurrentItem());

		// A pending row opens the request to confirm, a paid row its receipt.
		request.performClick();
		// Opening a row may first wait on the app, so the test waits until an activity has been
		// started on the application.
		DispatchRule.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(CardPayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pending, open.getLongExtra("job_id", 0));
		assertTrue(open.getBooleanExtra("receipt_confirmation", false));
		receipt.performClick();
		DispatchRule.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		open = shadowOf(app()).getNextStartedActivity();
		assertEquals(paid, open.getLongExtra("job_id", 0));
		assertFalse(open.getBooleanExtra("receipt_confirmation", true));
		// The receipt fetched for the paid job masks all but the last four digits of the card
		// added above.
		assertEquals("XXXXXXXXXXXX1111", app().getCardPayManager().getReceipt(paid).charge_details.masked_card);
	}
}
