/*
 * Shows the user's saved payment cards, a link to the payment history and, when a debug flag is
 * on, a button to register a card. onCreateView takes the app, card manager and registrar, which
 * the other methods rely on. onStart subscribes to card events and asks for the list, and onStop
 * unsubscribes. initView binds the views and builds the adapter only when the manager already
 * holds cards; onEvent either reloads that adapter or runs initView again, and updateEmptyState
 * switches between the list and the empty message.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.GcmRegistrar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.PaymentHistoryFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.payment.cardlist.CardListAdapter;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.ClientCard;

import java.util.ArrayList;

public final class CardMenuFragment extends NavigationPage implements CardPayListener {

	private Button registerCardButton;
	private Button previousPaymentsButton;
	/**
	 * Target of the register button; it must be set through setNextFragment before that button is
	 * clicked, as it receives the processor arguments.
	 */
	private NavigationPage nextFragment;

	private ArrayList<ClientCard> cards;

	private ListView cardList;
	private CardPayManager cardManager;

	private CardListAdapter cardAdapter;
	private GcmRegistrar gcmRegistrar;

	private TextView noCardsMessage;

	CyriDorAppBase app;

	/**
	 * Static, so shared by every instance; the cid and key arguments are filled only when it
	 * equals 6.
	 */
	static int processorId = 6;

	public CardMenuFragment() {
		super(R.string.card_menu, R.string.back, -1, R.drawable.button_gray, R.drawable.button_gray,
				R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right, true,
				false, false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_payment_card_menu, null);
		// Done here, not in initView, so onStart can use app and cardManager before any view
		// setup.
		app = (CyriDorAppBase) getActivity().getApplication();
		cardManager = app.getCardPayManager();
		gcmRegistrar = app.getGcmRegistrar();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with removeListener in onStop, so events only arrive while the fragment is
		// visible.
		app.getCardPayManager().addListener(this);
		// The list is fetched on every open; its reply arrives as event 11.
		if (app.getSession().isLoggedIn())
			cardManager.fetchCards();
	}

	@Override
	public void onStop() {
		super.onStop();
		app.getCardPayManager().removeListener(this);
	}

	
	
	/**
	 * Reads the manager's live list, not the cards field, so it is correct even before an adapter
	 * exists.
	 */
	private void updateEmptyState() {
		if (cardManager.getCards().isEmpty()) {
			noCardsMessage.setVisibility(View.VISIBLE);
			cardList.setVisibility(View.GONE);
		} else {
			noCardsMessage.setVisibility(View.GONE);
			cardList.setVisibility(View.VISIBLE);
		}
	}

	public NavigationPage getNextFragment() {
		return nextFragment;
	}

	public void setNextFragment(NavigationPage nextFragment) {
		this.nextFragment = nextFragment;
	}

	@SuppressLint("NewApi")
	@Override
	public void initView(Bundle savedInstanceState) {
		if (getActivity() == null) {
			return;
		}
		try {
			previousPaymentsButton = (Button) getActivity().findViewById(R.id.previousPaymentsButton);
			registerCardButton = (Button) getActivity().findViewById(R.id.registerCardButton);
			cardList = (ListView) getActivity().findViewById(R.id.cardList);
			noCardsMessage = (TextView) getActivity().findViewById(R.id.noCardsMessage);

			previousPaymentsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PaymentHistoryFragmentActivity.class);
					// Needed because the activity is started from the application context, not
					// from the activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					app.startActivity(intent);

				}
			});

			
			// With no cards yet the list gets no adapter; a later event 1, 3 or 11 runs initView
			// again to build it.
			if (!cardManager.getCards().isEmpty()) {

				cards = cardManager.getCards();
				Resources res = getResources();

				cardAdapter = new CardListAdapter(getActivity(), cards, res);
				cardAdapter.setApp(app);
				cardList.setAdapter(cardAdapter);

			}
			getLeftButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses forwardAction code 1 when a next page exists, otherwise -1.
					if (getNext() != null) {
						forwardAction(1, null);
					} else {
						forwardAction(-1, null);
					}
				}
			});

			boolean debugCard = getResources().getBoolean(R.bool.debug_card);
			// The register button only appears when the debug_card resource is true.
			registerCardButton.setVisibility(debugCard ? View.VISIBLE : View.GONE);
			registerCardButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Bundle bundle = new Bundle();
						bundle.putInt("processor", processorId);

						// The cid is 1318 only for processor 6, otherwise -1.
						bundle.putInt("cid", (processorId == 6 ? 1318 : -1));

						bundle.putString("key",
								(processorId == 6 ? "{'accesskey' : '{YOUR_ACCESS_KEY}', "
										+ "'username':'YOUR_USERNAME'," + "'password':'YOUR_PASSWORD'}"
										: null));
						getNextFragment().setArguments(bundle);
						forwardAction(0, getNextFragment());
					} catch (IllegalStateException le) {
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Outside the try, so every initView call, including those from onEvent, syncs the list
		// and message visibility.
		updateEmptyState();

	}

	@Override
	public Bundle saveState() {
		// Nothing is stored; restoreState rebuilds the view from the card manager instead.
		Bundle result = new Bundle();
		return result;
	}

	@Override
	public void restoreState(Bundle rss) {
		setPendingState(rss);
		initView(rss);
	}

	/**
	 * Types 1 and 3 reload the list and recheck the empty state, 11 (the fetched list) sets the
	 * view up again, since the adapter exists only once there are cards, 4 reports a failed
	 * unregistration, and any other type is ignored.
	 */
	@Override
	public void onEvent(int type, Object event) {
		switch (type) {
		case 1:
			if (cardAdapter != null) cardAdapter.reloadCards(); else initView(null);
			updateEmptyState();
			break;
		case 3:
			if (cardAdapter != null) cardAdapter.reloadCards(); else initView(null);
			updateEmptyState();
			break;
		case 11:
			initView(null);
			break;
		case 4:
			Toast.makeText(getActivity(), "Unsuccessful unregistration", Toast.LENGTH_LONG).show();
			break;
		}
	}
}
