/*
 * Exercises the passenger's side of a card-payment request. requestedRide seeds the stub server
 * with a signed-in account, a stored card, a card-paid booking and a driver's request; push
 * imitates a push message and runs the handler service by hand; openRequest opens the notification
 * that message raises into CardPayActivity. The tests then drive the activity's fragments,
 * asserting on currentFragment and on the job's payStatus as the stub server records it. Amounts
 * are held in thousandths, so a request of 20000 is shown as EUR 20.00.
 */
package com.cyridor.app.cardpay.activity;

import static com.cyridor.app.payment.gateway.GatewayRegistrarTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.base.activity.PaymentSecurityCodeActivity;
import com.cyridor.app.base.activity.navigationbar.login.CardMenuFragmentTest;
import com.cyridor.app.cardpay.fragment.CardPayProcessingFragment;
import com.cyridor.app.cardpay.fragment.PaymentFailedFragment;
import com.cyridor.app.cardpay.fragment.PaymentLoginFragment;
import com.cyridor.app.cardpay.fragment.PaymentReceiptFragment;
import com.cyridor.app.cardpay.fragment.PaymentRequestFragment;
import com.cyridor.app.payment.gcm.GcmMessageHandler;
import com.cyridor.app.payment.gateway.GatewayRegistrarTest;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver's card-payment request reaches the passenger by push and is paid, declined or denied. */
@RunWith(RobolectricTestRunner.class)
public class CardPayActivityTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/** Ann books with her card at company 7 (processor); the driver asks for 20.00. */
	static long requestedRide(DispatchServer server, int processor) throws Exception {
		GatewayRegistrarTest.signIn(server, processor);
		server.acceptCards(true);
		CardMenuFragmentTest.addCard(server, "4111111111111111");
		// The booking's card_id must be the id the stub assigned to the only stored card.
		long card = server.cards().get(0).json.getLong("id");
		long job = GatewayRegistrarTest.book(new JSONObject().put("type", "card").put("card_id", card).put("processor", processor));
		// 20000 is the driver's request before any tip, shown as EUR 20.00 in the tests.
		server.createPaymentRequest(job, 20000);
		return job;
	}

	/** The push service delivers a message; the receiver hands it to the handler service, which is run. */
	static void push(String action, long job, long user) {
		// Imitates a push delivery: every payload value is a string, hence String.valueOf, and the
		// intent is addressed by category to this app's package.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("action", action).putExtra("job_id", String.valueOf(job))
				.putExtra("user_id", String.valueOf(user))
				.putExtra("user_email", "ann@example.com").putExtra("ts", String.valueOf(System.currentTimeMillis() + 1));
		app().sendBroadcast(message);
		// The receiver only starts the handler service. Robolectric records started services
		// without running them, so the test waits for that record, checks its target, and then
		// creates and starts the IntentService itself.
		DispatchRule.await(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmMessageHandler.class, service).create().startCommand(0, 1);
	}

	/** Pushes the request and opens the notification. */
	static CardPayActivity openRequest(long job, long userId) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes earlier notifications so that the wait below is met only by the one this push
		// posts under id 1.
		manager.cancelAll();
		push("cardpay_request", job, userId);
		DispatchRule.await(() -> shadowOf(manager).getNotification(1) != null);
		Notification notice = shadowOf(manager).getNotification(1);
		assertEquals(app().getString(R.string.incoming_payment_request), shadowOf(notice).getContentText().toString());
		// The notification's saved intent carries job_id and user_id as long extras, even though
		// the push sent them as strings.
		Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(job, intent.getLongExtra("job_id", 0));
		assertEquals(userId, intent.getLongExtra("user_id", 0));
		// The activity is built from that intent, as a tap on the notification would open it.
		return Robolectric.buildActivity(CardPayActivity.class, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Assumes the button opened an AlertDialog and accepts it; the latest dialog is the one
		// the click just showed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aTipIsPaidWithTheSecurityCodeAndTheReceiptShown() throws Exception {
		DispatchServer server = dispatch.server;
		long job = requestedRide(server, 6);
		// Id of the signed-in account, which every push in this test names as user_id.
		long ann = app().getSession().getProfile().id;
		CardPayActivity pay = openRequest(job, ann);
		DispatchRule.await(() -> pay.currentFragment instanceof PaymentRequestFragment && text(pay, R.id.amountTextView).length() > 0);
		assertEquals("EUR 20.00", text(pay, R.id.amountTextView));
		assertEquals("EUR 20.00", text(pay, R.id.totalAmountTextView));
		// The pickup is shown as its time, then its date.
		assertTrue(text(pay, R.id.sourceTimeTextView).matches("\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
		// A 10% tip on 20000 is 2000, so the total reads EUR 22.00 and is quoted, with the masked
		// card, in the approval text.
		pay.findViewById(R.id.tip10Button).performClick();
		assertEquals("EUR 22.00", text(pay, R.id.totalAmountTextView));
		assertTrue(text(pay, R.id.approveCargedCardTextView).contains("EUR 22.00"));
		assertTrue(text(pay, R.id.approveCargedCardTextView).contains("XXXXXXXXXXXX1111"));

		// Processor 6 wants the card's security code, sent encrypted with the processor's key.
		boolean[] keyArrived = { false };
		// A one-element array lets the lambda record the event, and |= keeps it true once an event
		// of type 18 has arrived.
		app().getCardPayManager().addListener((type, data) -> keyArrived[0] |= type == 18);
		confirm(pay, R.id.acceptButton);
		// Accepting starts the security-code screen for a result; Robolectric only records it, so
		// the test builds that screen from the recorded intent.
		DispatchRule.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(PaymentSecurityCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
		PaymentSecurityCodeActivity code = Robolectric.buildActivity(PaymentSecurityCodeActivity.class, asked.intent).setup().get();
		// The code is entered only after the awaited event, so the screen produces its result
		// after that event has arrived.
		DispatchRule.await(() -> keyArrived[0]);
		((EditText) code.findViewById(R.id.activity_payment_security_code_edit_text)).setText("123");
		code.findViewById(R.id.activity_payment_security_code_confirm).performClick();
		assertTrue(code.isFinishing());
		// Only that csc is not empty is checked; its content is whatever the screen derived from
		// the three digits.
		assertTrue(shadowOf(code).getResultIntent().getStringExtra("csc").length() > 0);
		// Handing the result back lets the payment continue in the first activity.
		shadowOf(pay).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(code).getResultIntent());

		DispatchRule.await(() -> pay.currentFragment instanceof PaymentReceiptFragment && text(pay, R.id.paymentTokenTextView).length() > 0);
		DispatchServer.Job paid = server.jobs().get(job);
		// Once the receipt shows, the stub holds payStatus 8 with the 2000 tip, and the receipt
		// repeats the tip and the 22.00 total.
		assertEquals(8, paid.payStatus);
		assertEquals(2000, paid.payTip);
		assertEquals("EUR 2.00", text(pay, R.id.tipTextView));
		assertEquals("EUR 22.00", text(pay, R.id.totalAmountTextView));
		assertTrue(text(pay, R.id.topInfoTextView).endsWith("EUR 22.00"));
	}

	@Test
	public void signingInShowsTheRequestADeclineFailsOnTheStateUpdateAndANewRequestIsDenied() throws Exception {
		DispatchServer server = dispatch.server;
		long job = requestedRide(server, 2);
		long ann = app().getSession().getProfile().id;
		// From here on the stub declines cards, which produces the decline below.
		server.acceptCards(false);
		GatewayRegistrarTest.signOut();

		// Signed out: the request asks Ann to sign in first.
		CardPayActivity pay = openRequest(job, ann);
		assertTrue(pay.currentFragment instanceof PaymentLoginFragment);
		// The login fragment is filled in with the email carried by the push.
		assertEquals("ann@example.com", text(pay, R.id.emailEditText));
		((EditText) pay.findViewById(R.id.passwordEditText)).setText("secret1");
		pay.findViewById(R.id.signInButton).performClick();
		DispatchRule.await(() -> app().getSession().isLoggedIn());
		assertEquals(ann, app().getSession().getProfile().id);
		// After sign-in, the same activity moves on to the request fragment without a new push.
		DispatchRule.await(() -> pay.currentFragment instanceof PaymentRequestFragment && text(pay, R.id.amountTextView).length() > 0);

		// The card gateway declines; the state update pushed next shows the failure.
		confirm(pay, R.id.acceptButton);
		// The decline arrives as the gateway_deny toast and payStatus 101, but the screen changes
		// only when the state update is pushed next.
		DispatchRule.await(() -> pay.getString(R.string.gateway_deny).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(101, server.jobs().get(job).payStatus);
		push("cardpay_state_update", job, ann);
		DispatchRule.await(() -> pay.currentFragment instanceof PaymentFailedFragment);
		DispatchRule.await(() -> text(pay, R.id.paymentFailedInfoTextView).length() > 0);
		assertEquals(pay.getString(R.string.payment_failed), text(pay, R.id.paymentFailedInfoTextView));

		// The driver asks again; Ann denies.
		server.createPaymentRequest(job, 5000);
		CardPayActivity again = openRequest(job, ann);
		DispatchRule.await(() -> again.currentFragment instanceof PaymentRequestFragment && text(again, R.id.amountTextView).equals("EUR 5.00"));
		confirm(again, R.id.denyButton);
		DispatchRule.await(() -> again.currentFragment instanceof PaymentFailedFragment);
		// Denying leaves payStatus 21, and the failure text names the client's cancel.
		assertEquals(21, server.jobs().get(job).payStatus);
		DispatchRule.await(() -> text(again, R.id.paymentFailedInfoTextView).contains(again.getString(R.string.payment_failed_client_cancel)));
	}

	@Test
	public void eachPaymentStateHasItsScreen() throws Exception {
		DispatchServer server = dispatch.server;
		long job = requestedRide(server, 2);
		long ann = app().getSession().getProfile().id;
		DispatchServer.Job charged = server.jobs().get(job);
		// The status is written directly on the stub's job object, so the activity finds it
		// already at 5 and opens the processing screen.
		charged.payStatus = 5;
		CardPayActivity pay = openRequest(job, ann);
		DispatchRule.await(() -> pay.currentFragment instanceof CardPayProcessingFragment);
		DispatchRule.await(() -> text(pay, R.id.card_payment_status).equals(pay.getString(R.string.payment_previous_payments_processing)));
		// The processing screen polls until the gateway is done.
		charged.payStatus = 8;
		// Each check advances the main looper by one simulated second so that the processing
		// screen's delayed polls run and can see status 8.
		DispatchRule.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return pay.currentFragment instanceof PaymentReceiptFragment && text(pay, R.id.totalAmountTextView).equals("EUR 20.00");
		});

		// Every failure text shares this prefix: the general message, a newline, the reason label
		// and a space, then the cause that matches the status.
		String failed = pay.getString(R.string.payment_failed) + "\n" + pay.getString(R.string.payment_failed_reason) + " ";
		// Status 22 gives the driver-cancel cause.
		charged.payStatus = 22;
		push("cardpay_state_update", job, ann);
		DispatchRule.await(() -> pay.currentFragment instanceof PaymentFailedFragment
				&& text(pay, R.id.paymentFailedInfoTextView).equals(failed + pay.getString(R.string.payment_failed_driver_cancel)));
		charged.payStatus = 102;
		push("cardpay_state_update", job, ann);
		// Waits until the card-pay manager reports 102 for the job, then opens a second activity
		// from the first one's intent; it must start directly on the failed screen with the
		// internal-error cause.
		DispatchRule.await(() -> app().getCardPayManager().getState(job).status == 102);
		CardPayActivity later = Robolectric.buildActivity(CardPayActivity.class, pay.getIntent()).setup().get();
		assertTrue(later.currentFragment instanceof PaymentFailedFragment);
		assertEquals(failed + pay.getString(R.string.payment_failed_internal_error), text(later, R.id.paymentFailedInfoTextView));
	}
}
