/*
 * Adapts a SOAP tokenization service to the PaymentGateway interface. initialize reads credentials
 * from a JSON string and reports ready at once; submitCard stores the user and company id,
 * reformats the expiry and runs a PayuTransactionTask with this object as its listener. The task
 * reports back through onTokenized, which builds a charge request from the stored fields, or
 * through onError.
 */
package com.cyridor.app.payment.payu;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayuGateway implements PaymentGateway, PayuTokenListener {
	PaymentResultListener tokenCallback;
	private String safekey;
	private String password;
	private String username;
	HashSet<CardType> cardTypes;
	CyriDorAppBase context;
	CardPayManager settings;
	private UserProfile pendingProfile;
	private int companyId;
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built the gateway.
	 */
	private Handler handler;

	public PayuGateway(CyriDorAppBase context) {
		this.cardTypes = new HashSet<CardType>();
		this.context = context;
		this.settings = context.getCardPayManager();
		handler = new Handler();
	}

	@Override
	public final HashSet<CardType> getSupportedBrands() {
		return this.cardTypes;
	}

	@Override
	public final void submitCard(UserProfile user, int companyId, String name, String cardNo, String date, String cvc, ArrayList<IdCard> cards,
			PaymentResultListener tokenCallback) {
		// Kept for onTokenized, which reads them when the task answers; each new call overwrites
		// them.
		this.pendingProfile = user;
		this.companyId = companyId;
		this.tokenCallback = tokenCallback;

		// PayU expects the expiry as the month followed by the four-digit year
		String sub_year_get[] = date.split("/");
		// Two parts become month followed by 2000 plus the year, so "08/31" gives "082031"; any
		// other shape sends an empty expiry, and a non-numeric year throws NumberFormatException
		// out of this method.
		if (sub_year_get.length == 2) {
			date = sub_year_get[0] + Integer.toString(Integer.parseInt(sub_year_get[1]) + 2000);
		} else {
			date = "";
		}

		// The customer id sent to the service comes from the session profile, not from the user
		// argument.
		PayuTransactionTask task = new PayuTransactionTask(this.safekey, this.username, this.password,
				Long.toString(this.context.getSession().getProfile().id), date, cardNo, cvc, name);

		task.setListener(this);
		task.execute();
	}

	@Override
	public final void onError(final Exception e) {
		// Errors can arrive on the task's worker thread, so the Toast and the callback run through
		// the handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "Gateway unable to tokenize", Toast.LENGTH_LONG).show();
				Log.d("PayU", "Card registration error: " + e);
				if (tokenCallback != null) {
					PaymentResultListener listener = tokenCallback;
					new Exception("Unable to tokenize");
					listener.onFailure();
				}

			}
		});
	}

	@Override
	public final void initialize(String jsonKeys, GatewayInitListener lstnr) {
		try {
			// Missing keys become empty strings through optString, and bad JSON is only logged, so
			// the gateway still reports ready with whatever credentials it holds.
			if (jsonKeys != null && !jsonKeys.isEmpty()) {
				JSONObject keys = new JSONObject(jsonKeys);
				this.safekey = keys.optString("safekey");
				this.password = keys.optString("password");
				this.username = keys.optString("username");
			}
		} catch (JSONException ex) {
			Log.d("PayU", "Unable to deserialize jsonKeys");
			ex.printStackTrace();
		}
		this.cardTypes.add(CardType.Visa);
		this.cardTypes.add(CardType.MasterCard);
		lstnr.onReady(this);
	}

	@Override
	public final void onTokenized(String token, String card_no, String date) {
		// A null or empty token, like a JSONException below, ends in onFailure.
		if (token != null && !token.isEmpty()) {
			try {
				// companyId and pendingProfile are the values stored by the most recent submitCard
				// call.

				JSONObject chargeRequest = new JSONObject();

				chargeRequest.put("userid", pendingProfile.id);
				chargeRequest.put("processor", 6);

				chargeRequest.put("company_id", companyId);

				JSONObject obj = new JSONObject();
				obj.put("cardnumber", card_no);
				obj.put("expirationdate", date);
				obj.put("token", token);
				obj.put("company_entity_id", companyId);
				obj.put("userid", pendingProfile.id);

				// The card details travel as a nested JSON object serialized to a string under
				// "token".
				chargeRequest.put("token", obj.toString());

				if (this.tokenCallback != null) {
					this.tokenCallback.onSuccess(chargeRequest);
				}
			} catch (JSONException e) {
				if (this.tokenCallback != null) {
					PaymentResultListener listener = this.tokenCallback;
					new Exception("Unable to tokenize");
					listener.onFailure();
				}
				e.printStackTrace();
			}
		} else if (this.tokenCallback != null) {
			PaymentResultListener listener = this.tokenCallback;
			new Exception("Unable to tokenize");
			listener.onFailure();
		}
	}
}
