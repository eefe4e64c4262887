/*
 * Signs in through the main menu activity with a company account, a card, a bill payment choice
 * and an open job in place, then presses the menu's sign-out button and checks that the session,
 * accounts, cards, payment choice and job are all cleared and that the menu shows its signed-out
 * controls.
 */
package com.cyridor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.BluegrassCabApp;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.DriverInfo;
import com.cyridor.stub.DispatchRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	final BluegrassCabApp app = (BluegrassCabApp) RuntimeEnvironment.getApplication();

	@Test
	public void signOutFromTheMainMenuEndsTheSessionAndDropsTheUsersCardsPaymentChoiceAndJobs() throws Exception {
		dispatch.server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "+46701234567").accs
				.put(new JSONObject("{'id':31,'cid':7,'t':1,'name':'Office','cname':'Blue Cabs'}"));
		dispatch.server.user("ann@example.com").phoneStatus = 1;
		// No login call follows: the menu activity built below signs in on its own from these
		// saved credentials with remember set.
		app.getSharedPreferences("user", 0).edit().putString("username", "ann@example.com")
				.putString("password", "secret1").putBoolean("remember", true).commit();
		// The card list the sign-in fetches must have landed before a card is added below.
		boolean[] cardsFetched = { false };
		// The flag is OR-ed, so later events of other types cannot clear it once set.
		app.getCardPayManager().addListener((type, data) -> cardsFetched[0] |= type == 11);
		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		DispatchRule.await(() -> app.getSession().isLoggedIn() && cardsFetched[0]);
		SessionManager session = app.getSession();
		DriverInfo account = session.getAccountsByCompany(7).get(0);
		app.getCardPayManager().getCards().add(new ClientCard());
		// Account 31 of company 7 comes from the server's accs entry; a bill choice is made on it
		// so sign-out has a choice to clear.
		app.getPaymentMethodManager().updateAccounts(7, false, session.getAccountsByCompany(7));
		app.getPaymentMethodManager().selectPaymentMethod(account, PaymentMethod.BILL);
		JobStore jobs = app.getJobController().getJobSession();
		// A job for company 7 is put straight into the job store, so its removal can be checked by
		// id 55.
		jobs.upsertJobFromJson(new JSONObject("{'id':55,'company_id':7,'tzo':0,'client':{},'state':{'vehicle':9},'extra':{},"
				+ "'route':{'from':{'lat':59.3,'lon':18.0},'from_text':'A','to':{'lat':59.4,'lon':18.1},'to_text':'B'}}"), 1, false);
		assertNotNull(jobs.getJob(55));

		menu.findViewById(R.id.mainMenuSignOutButton).performClick();
		DispatchRule.await(() -> true);

		assertFalse(session.isLoggedIn());
		// The username becomes empty text, not null.
		assertEquals("", session.getUsername());
		assertTrue(session.getAccountsByCompany(7).isEmpty());
		assertTrue(app.getCardPayManager().getCards().isEmpty());
		assertNull(app.getPaymentMethodManager().getSelectedMethod());
		assertFalse(app.getPaymentMethodManager().isConfirmed());
		assertNull(jobs.getJob(55));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuSignInButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mainMenuSignOutButton).getVisibility());
		assertEquals("", ((TextView) menu.findViewById(R.id.mainMenuUsernameTextView)).getText().toString());
	}
}
