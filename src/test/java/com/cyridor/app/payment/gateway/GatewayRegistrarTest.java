/*
 * Drives the card-registration form of PaymentMethodActivity through several gateway paths against
 * stub servers, and provides helpers that the card-payment tests reuse. signIn seeds company 7 and
 * the account and logs in, cardForm opens the payment step in register mode with no stored
 * accounts and reaches the card form, and submit fills in the form and sends it. Each test first
 * lets its gateway refuse and checks that no card reaches the dispatch server, then lets it accept
 * and checks the stored card's processor, masked number and brand. The static switches and service
 * URLs the tests change are restored afterwards, by reset or by a finally block.
 */
package com.cyridor.app.payment.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvivio.android.service.PMService;
import com.belvivio.android.service.ServiceConstants;
import com.belvivio.stub.BelvivioServer;
import com.conekta.Conekta;
import com.cyridor.app.payment.payu.PayuTransactionTask;
import com.cyridor.app.payment.payu2.PayuTokenService;
import com.payu.stub.PayuServer;
import com.cyridor.app.account.JobCallback;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.PaymentMethodActivity;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;
import com.stripe.android.Stripe;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a card from the booking's payment step in register mode, through each gateway path. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRegistrarTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * Stripe and Conekta acceptance are static switches, so they are turned off after every test
	 * to keep one test's setting out of the next.
	 */
	@After
	public void reset() {
		Stripe.setAccepting(false);
		Conekta.setAccepting(false);
	}

	/** Signs out and lets the sign-out reach the server before it stops. */
	public static void signOut() {
		app().getSession().logout();
		// The condition is a fixed 500 ms wall-clock deadline, which await keeps checking until it
		// has passed.
		long end = System.currentTimeMillis() + 500;
		DispatchRule.await(() -> System.currentTimeMillis() > end);
	}

	public static CyriDorAppBase app() {
		return (CyriDorAppBase) RuntimeEnvironment.getApplication();
	}

	/** Ann signs in; company 7 (pidx 3) bills cards through processor. */
	public static void signIn(DispatchServer server, int processor) {
		server.addCompany(7, "Acme Taxi", 3, processor);
		// The seeded account gets phoneStatus 1 directly, the same value the account-creation test
		// reaches after verification.
		server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+358401234567").phoneStatus = 1;
		app().getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app().getSession().isLoggedIn());
	}

	/** Books a ride with company 7, paid as payment says, and returns its id. */
	public static long book(JSONObject payment) throws Exception {
		// A one-element array lets the anonymous callback hand the id back; 0 means no id yet,
		// which is what the wait below checks.
		long[] id = { 0 };
		JSONObject job = new JSONObject("{\"company_id\":7,\"route\":{\"from\":{\"lat\":60.17,\"lon\":24.94},"
				+ "\"from_text\":\"Main Street 1\",\"to\":{\"lat\":60.2,\"lon\":24.9},\"to_text\":\"Airport\"}}");
		app().getJobController().requestAddJob(job, payment, new JobCallback() {
			public void onJobAdded(long jobId) { id[0] = jobId; }
			// A refused booking fails the test with the server's code, while onFailed and
			// onComplete are ignored.
			public void onAddJobFailed(int code) { throw new AssertionError("addjob refused: " + code); }
			public void onFailed() {}
			public void onComplete() {}
		});
		DispatchRule.await(() -> id[0] != 0);
		return id[0];
	}

	/** The payment step as the booking opens it without a usable card: card chosen, "Add card" tapped. */
	static PaymentMethodActivity cardForm(int processor) {
		// Clears company 7's stored payment accounts, so the payment step opens without a usable
		// card and offers card_add.
		app().getPaymentMethodManager().updateAccounts(7, true, new ArrayList<>());
		// register, cid, pidx and processor match what signIn seeded: company 7, pidx 3 and the
		// processor under test.
		Intent intent = new Intent(app(), PaymentMethodActivity.class).putExtra("register", true).putExtra("cid", 7)
				.putExtra("pidx", 3).putExtra("processor", processor);
		PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get();
		pay.findViewById(R.id.cardBookingButton).performClick();
		// 300 ms of simulated time lets choosing the card update the confirm button before its
		// label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Button confirm = (Button) pay.findViewById(R.id.confirmPaymentMethodButton);
		assertEquals(pay.getString(R.string.card_add), confirm.getText().toString());
		confirm.performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.cardRegisterSection).getVisibility());
		return pay;
	}

	static void submit(PaymentMethodActivity pay, String number, String expiry, String cvv) {
		((EditText) pay.findViewById(R.id.cardholderEditText)).setText("Ann Lee");
		((EditText) pay.findViewById(R.id.cardnumberEditText)).setText(number);
		((EditText) pay.findViewById(R.id.expdateEditText)).setText(expiry);
		((EditText) pay.findViewById(R.id.cvvEditText)).setText(cvv);
		((CompoundButton) pay.findViewById(R.id.paymentTermsCheckBox)).setChecked(true);
		// The terms box is ticked, so only the card checks and the gateway can refuse the submit.
		pay.findViewById(R.id.submitButton).performClick();
	}

	/** The card as the server keeps it and Settings lists it: its own last four digits and brand. */
	static void assertCard(String maskedNumber, String brand, JSONObject card) {
		// optString returns an empty string for a missing key, so a missing field fails the
		// comparison instead of throwing.
		assertEquals(maskedNumber, card.optString("masked_number"));
		assertEquals(brand, card.optString("brand"));
	}

	@Test
	public void rsaCardIsEncryptedForTheServerWhichDeclinesThenRegistersIt() {
		DispatchServer server = dispatch.server;
		signIn(server, 2);
		PaymentMethodActivity pay = cardForm(2);

		submit(pay, "4111111111111111", "1230", "123");
		// The expiry formatter has already turned 1230 into 12/30 in the field.
		assertEquals("12/30", ((EditText) pay.findViewById(R.id.expdateEditText)).getText().toString());
		DispatchRule.await(() -> pay.getString(R.string.gateway_deny).equals(ShadowToast.getTextOfLatestToast()));
		// After the decline, the submit button is enabled again and the registration-failed dialog
		// is open; it is dismissed before the retry.
		assertTrue(pay.findViewById(R.id.submitButton).isEnabled());
		assertTrue(server.cards().isEmpty());
		assertEquals("The registration failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Once the stub accepts, the same form can be resubmitted with its fields unchanged.
		server.acceptCards(true);
		pay.findViewById(R.id.submitButton).performClick();
		DispatchRule.await(() -> server.cards().size() == 1);
		JSONObject card = server.cards().get(0).json;
		assertCard("XXXXXXXXXXXX1111", "Visa", card);
		assertEquals(2, card.optInt("processor"));
		assertEquals("Acme Taxi", card.optString("merchant_name"));
		DispatchRule.await(() -> pay.findViewById(R.id.cardRegisterSection).getVisibility() == View.GONE);
		// After registration the card counts as usable for company 7 and processor 2, and the
		// confirm button switches to confirm-and-book once its 300 ms update has run.
		assertTrue(app().getCardPayManager().hasValidCard(7, 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(pay.getString(R.string.payment_confirm_and_book),
				((Button) pay.findViewById(R.id.confirmPaymentMethodButton)).getText().toString());
	}

	@Test
	public void stripeAndConektaTokensAreRegisteredOnlyOnceTheirGatewayAccepts() {
		DispatchServer server = dispatch.server;
		signIn(server, 3);
		server.acceptCards(true);
		// The dispatch stub already accepts here, so the first refusal, with the Failed toast,
		// comes from the Stripe switch alone.
		PaymentMethodActivity stripe = cardForm(3);
		submit(stripe, "5555555555554444", "12/30", "321");
		DispatchRule.await(() -> stripe.getString(R.string.Failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.cards().isEmpty());
		Stripe.setAccepting(true);
		stripe.findViewById(R.id.submitButton).performClick();
		DispatchRule.await(() -> app().getCardPayManager().getCards().size() == 1);
		assertEquals(3, server.cards().get(0).json.optInt("processor"));
		assertCard("XXXXXXXXXXXX4444", "MasterCard", server.cards().get(0).json);

		// The company moves to Conekta, with its own key; Conekta takes Visa and MasterCard only.
		server.setPublicKey(3, "key_conekta");
		PaymentMethodActivity conekta = cardForm(7);
		// Amex is refused on the form with card_not_supported before any gateway call is made.
		submit(conekta, "378282246310005", "12/30", "1234");
		EditText number = (EditText) conekta.findViewById(R.id.cardnumberEditText);
		DispatchRule.await(() -> number.getError() != null);
		assertEquals(conekta.getString(R.string.card_not_supported), number.getError().toString());
		submit(conekta, "4242424242424242", "12/30", "123");
		// While Conekta refuses, the submit button comes back enabled and the dispatch server
		// still holds only the Stripe card.
		DispatchRule.await(() -> conekta.findViewById(R.id.submitButton).isEnabled());
		assertEquals(1, server.cards().size());
		Conekta.setAccepting(true);
		conekta.findViewById(R.id.submitButton).performClick();
		DispatchRule.await(() -> server.cards().size() == 2);
		assertEquals(7, server.cards().get(1).json.optInt("processor"));
		assertCard("XXXXXXXXXXXX4242", "Visa", server.cards().get(1).json);
	}

	@Test
	public void belvivioTokensComeFromTheSdksBridgeAndARetryAfterADeclineWorks() throws Exception {
		BelvivioServer belvivio = new BelvivioServer();
		belvivio.start();
		// The SDK's endpoints are static, so they are pointed at the local stub and restored in
		// finally, where the stub is also stopped.
		String api = ServiceConstants.apiUrl, token = ServiceConstants.testTokenUrl;
		ServiceConstants.apiUrl = belvivio.apiUrl();
		ServiceConstants.testTokenUrl = belvivio.tokenUrl();
		try {
			// Granted at install on a device.
			shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
			PMService service = Robolectric.setupService(PMService.class);
			// Binding to PMService is answered with the binder of this in-test instance, because
			// Robolectric does not start bound services by itself.
			shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PMService.class), service.onBind(null));
			DispatchServer server = dispatch.server;
			signIn(server, 1);
			server.setPublicKey(3, "pk_test_acme");
			server.acceptCards(true);
			PaymentMethodActivity pay = cardForm(1);
			// The SDK stub refuses first, giving the Failed toast with no card stored.
			submit(pay, "4111111111111111", "12/30", "123");
			DispatchRule.await(() -> pay.getString(R.string.Failed).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(server.cards().isEmpty());

			belvivio.accept(true);
			pay.findViewById(R.id.submitButton).performClick();
			DispatchRule.await(() -> server.cards().size() == 1);
			assertEquals(1, server.cards().get(0).json.optInt("processor"));
			assertCard("XXXXXXXXXXXX1111", "Visa", server.cards().get(0).json);
		} finally {
			ServiceConstants.apiUrl = api;
			ServiceConstants.testTokenUrl = token;
			belvivio.stop();
		}
	}

	@Test
	public void payuSoapAndPayuLatamStoreTheCardOnlyOnceTheyAccept() throws Exception {
		PayuServer payu = new PayuServer();
		payu.start();
		// Both PayU endpoints are static, so they are restored in finally.
		String soapUrl = PayuTransactionTask.serviceUrl, latamUrl = PayuTokenService.serviceUrl;
		PayuTransactionTask.serviceUrl = payu.soapUrl();
		PayuTokenService.serviceUrl = payu.latamUrl();
		try {
			DispatchServer server = dispatch.server;
			signIn(server, 6);
			server.acceptCards(true);
			// For this processor, the company's public key is a JSON object holding its
			// credentials.
			server.setPublicKey(3, "{\"safekey\":\"sk_acme\",\"username\":\"acme\",\"password\":\"pw\"}");
			PaymentMethodActivity soap = cardForm(6);
			submit(soap, "4111111111111111", "12/30", "123");
			// The submit button being enabled again marks the end of the refused attempt.
			DispatchRule.await(() -> soap.findViewById(R.id.submitButton).isEnabled());
			assertTrue(server.cards().isEmpty());
			payu.accept(true);
			soap.findViewById(R.id.submitButton).performClick();
			DispatchRule.await(() -> soap.findViewById(R.id.cardRegisterSection).getVisibility() == View.GONE);
			assertEquals(6, server.cards().get(0).json.optInt("processor"));
			assertCard("XXXXXXXXXXXX1111", "Visa", server.cards().get(0).json);

			// PayU Latam also wants an identity document.
			payu.accept(false);
			// The other PayU path takes a public key and an account id instead.
			server.setPublicKey(3, "{\"public_key\":\"pk_acme\",\"account_id\":\"500\"}");
			PaymentMethodActivity latam = cardForm(5);
			EditText id = (EditText) latam.findViewById(R.id.idCardEditText);
			id.setText("123");
			submit(latam, "5555555555554444", "12/30", "123");
			// A three-digit document is refused on the id field; seven digits pass the form, but
			// the gateway still refuses, so no second card is stored.
			DispatchRule.await(() -> latam.findViewById(R.id.submitButton).isEnabled() && id.getError() != null);
			id.setText("1234567");
			latam.findViewById(R.id.submitButton).performClick();
			DispatchRule.await(() -> latam.findViewById(R.id.submitButton).isEnabled());
			assertEquals(1, server.cards().size());
			payu.accept(true);
			latam.findViewById(R.id.submitButton).performClick();
			DispatchRule.await(() -> server.cards().size() == 2);
			JSONObject card = server.cards().get(1).json;
			assertEquals(5, card.optInt("processor"));
			// On this path the brand is stored in capitals, unlike the other gateway paths.
			assertCard("XXXXXXXXXXXX4444", "MASTERCARD", card);
		} finally {
			PayuTransactionTask.serviceUrl = soapUrl;
			PayuTokenService.serviceUrl = latamUrl;
			payu.stop();
		}
	}
}
