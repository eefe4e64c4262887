/*
 * Tests the card settings screen against cards stored on the dispatch server. addCard registers a
 * card through GatewayRegistrar the way the card form does and waits until the server holds one
 * more card. The first test adds two cards, signs in again, opens the card menu from the main
 * menu, and checks the masked rows, the deletion confirm dialog, the switch to the "no cards"
 * message, and the link to payment history. The second test registers a card while the empty menu
 * is open and waits for the list to show it. Every step that depends on the server waits on a
 * condition rather than asserting at once.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import static com.cyridor.app.payment.gateway.GatewayRegistrarTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.base.activity.CardMenuFragmentActivity;
import com.cyridor.app.base.activity.PaymentHistoryFragmentActivity;
import com.cyridor.app.payment.gateway.CardFormViews;
import com.cyridor.app.payment.gateway.GatewayRegistrar;
import com.cyridor.app.payment.gateway.GatewayRegistrarTest;
import com.cyridor.bluegrass.app.Bluegrass;
import com.cyridor.bluegrass.app.R;
import com.cyridor.stub.DispatchRule;
import com.cyridor.stub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardMenuFragmentTest {

	@Rule
	public final DispatchRule dispatch = new DispatchRule();

	/**
	 * The card form reads these EditTexts, so they are built with the application context and
	 * pre-filled with the given text.
	 */
	static EditText field(String text) {
		EditText field = new EditText(app());
		field.setText(text);
		return field;
	}

	/** Registers a card through the RSA gateway as the card form does (the server accepts cards). */
	public static void addCard(DispatchServer server, String number) {
		// Remembered so the check at the end proves exactly one card was added.
		int before = server.cards().size();
		// A one-element array lets the callback below set the flag that the wait polls.
		boolean[] done = { false };
		CardFormViews form = new CardFormViews();
		form.cardholderNameField = field("Ann Lee");
		form.cardNumberField = field(number);
		form.expiryDateField = field("12/30");
		form.securityCodeField = field("123");
		// onFailure throws, so a refused card fails the test instead of leaving the wait to spin.
		new GatewayRegistrar(2, 7, 3, app().getCardPayManager(), app()).register(form, new CardPayCallback() {
			public void onComplete() { done[0] = true; }
			public void onFailure() { throw new AssertionError("card refused"); }
		});
		DispatchRule.await(() -> done[0]);
		assertEquals(before + 1, server.cards().size());
	}

	@Test
	public void settingsListTheCardsFromTheServerAndDeleteOneAfterConfirming() {
		DispatchServer server = dispatch.server;
		GatewayRegistrarTest.signIn(server, 2);
		// Tells the server to accept the cards registered below.
		server.acceptCards(true);
		addCard(server, "4111111111111111");
		addCard(server, "5555555555554444");
		// Signed in again later: the menu shows what the server holds.
		GatewayRegistrarTest.signOut();
		app().getSession().login("ann@example.com", "secret1");
		DispatchRule.await(() -> app().getSession().isLoggedIn());

		Bluegrass menu = Robolectric.buildActivity(Bluegrass.class).setup().get();
		menu.findViewById(R.id.settingsButtons).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(CardMenuFragmentActivity.class.getName(), started.getComponent().getClassName());
		CardMenuFragmentActivity cards = Robolectric.buildActivity(CardMenuFragmentActivity.class, started).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.cardList);
		// The cards load asynchronously, so the test waits for the adapter and the visible list
		// before reading rows.
		DispatchRule.await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cards.findViewById(R.id.noCardsMessage).getVisibility());
		// The register button and the "no cards" message are hidden while cards exist.
		assertEquals(View.GONE, cards.findViewById(R.id.registerCardButton).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second card added, 5555555555554444: shown as three masked groups and its
		// last four digits "4444", with the Mastercard icon string.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("XXXX XXXX XXXX 4444", ((TextView) row.findViewById(R.id.card_list_item_number)).getText().toString());
		assertEquals(cards.getString(R.string.fa_cc_mastercard), ((TextView) row.findViewById(R.id.card_list_item_type)).getText().toString());
		assertEquals("Acme Taxi", ((TextView) row.findViewById(R.id.card_list_item_company_name)).getText().toString());

		// Delete the Visa: "no" keeps it, "yes" removes it on the server and from the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.card_list_delete_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cards.getString(R.string.card_unregister_confirmation), shadowOf(confirm).getMessage().toString());
		// The negative button closes the dialog and keeps the card, so the delete button is
		// pressed again before confirming.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.card_list_delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the server and the list must drop to one card; each updates on its own schedule.
		DispatchRule.await(() -> server.cards().size() == 1 && list.getAdapter().getCount() == 1);
		// The server keeps the masked number without spaces; the list inserts a space after each
		// group of four.
		assertEquals("XXXXXXXXXXXX4444", server.cards().get(0).json.optString("masked_number"));
		assertEquals("XXXX XXXX XXXX 4444", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.card_list_item_number)).getText().toString());

		// The last card goes too: the list gives way to the "no cards" message.
		list.getAdapter().getView(0, null, list).findViewById(R.id.card_list_delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// When the last card is deleted, the list is hidden and the "no cards" message shown.
		DispatchRule.await(() -> cards.findViewById(R.id.noCardsMessage).getVisibility() == View.VISIBLE);
		assertTrue(server.cards().isEmpty());
		assertEquals(View.GONE, list.getVisibility());

		cards.findViewById(R.id.previousPaymentsButton).performClick();
		// The history screen's intent is found on the application's shadow rather than the card
		// menu's.
		assertEquals(PaymentHistoryFragmentActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFirstCardRegisteredWhileTheMenuIsOpenIsListed() {
		DispatchServer server = dispatch.server;
		GatewayRegistrarTest.signIn(server, 2);
		server.acceptCards(true);
		// Built with no intent, before any card is registered, so the menu first shows its empty
		// state.
		CardMenuFragmentActivity cards = Robolectric.buildActivity(CardMenuFragmentActivity.class).setup().get();
		DispatchRule.await(() -> cards.findViewById(R.id.noCardsMessage).getVisibility() == View.VISIBLE);
		addCard(server, "4111111111111111");
		ListView list = (ListView) cards.findViewById(R.id.cardList);
		// The menu picks up the card added after it opened, shows the list and hides the empty
		// message.
		DispatchRule.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, cards.findViewById(R.id.noCardsMessage).getVisibility());
	}
}
