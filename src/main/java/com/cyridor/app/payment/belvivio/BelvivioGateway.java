/*
 * Adapts a card-payment SDK to the app's PaymentGateway interface. initialize starts the SDK once,
 * registers one listener for init results and one for payment results, and fills the supported
 * brands. submitCard turns the card fields into an SDK payment method and starts tokenization,
 * keeping the caller's listener, profile and request id in pending fields. The payment listener
 * later reads those fields to build a charge request or report failure, then clears them, so only
 * one submission can be in flight at a time.
 */
package com.cyridor.app.payment.belvivio;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belvivio.android.callback.InitListener;
import com.belvivio.android.service.PaymentParams;
import com.belvivio.android.service.PMServiceLauncher;
import com.belvivio.android.service.Environment;
import com.belvivio.android.service.CreditCardMethod;
import com.belvivio.android.service.PMError;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentRequestBuilder;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class BelvivioGateway implements PaymentGateway {
	/**
	 * Set by the first initialize call; initListener tells it whether SDK start-up succeeded.
	 */
	GatewayInitListener callback;
	private String publicKey;
	Context context;
	/**
	 * Stays empty until initialize starts the SDK, so getSupportedBrands returns an empty set
	 * before then.
	 */
	HashSet<CardType> cardTypes;
	CardPayManager settings;

	private static Environment ENVIRONMENT = Environment.TEST;

	public BelvivioGateway(CyriDorAppBase ctx) {
		this.cardTypes = new HashSet<CardType>();
		this.context = ctx;
		this.settings = ctx.getCardPayManager();
	}

	@Override
	public final HashSet<CardType> getSupportedBrands() {
		return this.cardTypes;
	}

	/**
	 * These three fields hold one in-flight submission; a non-null pendingCallback marks the
	 * gateway busy, and both result paths and a failed launch reset all three.
	 */
	PaymentResultListener pendingCallback = null;
	UserProfile pendingProfile = null;
	int pendingRequestId = 0;

	@Override
	public final void submitCard(UserProfile ul, int req_id, String holder, String pan, String expiry, String cvc, ArrayList<IdCard> cards,
			PaymentResultListener callback) {
		try {
			if (PMServiceLauncher.isInitialized()) {
				// Expiry is read as month from characters 0-1 and year from 3-4, with the current
				// year's first two digits prefixed: "08/31" gives "08" and, while the year starts
				// with 20, "2031". Input shorter than five characters throws and ends in
				// onFailure.
				int number_year_index = 3;

				int year_of_current = (Calendar.getInstance().get(Calendar.YEAR));
				String thousands_str = Integer.toString(year_of_current);

				thousands_str = thousands_str.substring(0, 2);

				String number_year_str = thousands_str + expiry.substring(number_year_index, number_year_index + 2);
				String number_month_str = expiry.substring(0, 2);

				CreditCardMethod paymentMethod = new CreditCardMethod(holder, pan, number_month_str, number_year_str, cvc);

				PaymentParams paymentParams = new PaymentParams("EUR");

				// A second call before the SDK answers fails here without touching the first
				// submission's pending state.
				if (this.pendingCallback != null) {
					throw new Exception("Token generate already in progress");
				} else {
					this.pendingCallback = callback;
					this.pendingProfile = ul;
					this.pendingRequestId = req_id;

					// generate the card token
					try {
						PMServiceLauncher.startPayment(context, paymentMethod, paymentParams, ENVIRONMENT, publicKey);
					} catch (Exception launchError) {
						this.pendingCallback = null;
						this.pendingProfile = null;
						this.pendingRequestId = 0;
						throw launchError;
					}
				}
			} else {
				throw new Exception("Gateway not initailized");
			}
		} catch (Exception e) {
			callback.onFailure();
		}
	}

	InitListener initListener = new InitListener() {

		@Override
		public void onSuccess() {
			Log.d("Belvivio", "Succesfully initialized sdk");
			if (callback != null) {
				callback.onReady(BelvivioGateway.this);
			}
		}

		@Override
		public void onError(PMError ex) {
			Toast.makeText(context, "Unable to initialize BELVIVIO SDK", Toast.LENGTH_LONG).show();
			Log.d("Belvivio", ex.getMessage());
			if (callback != null) {
				callback.onFailure();
			}
		}
	};

	/**
	 * Receives the SDK's tokenization result and completes the pending submission; a result that
	 * arrives with no pending submission is ignored.
	 */
	com.belvivio.android.listener.PaymentCallback errorListener = new com.belvivio.android.listener.PaymentCallback() {

		@Override
		public void onSuccess(String token) {
			if (pendingCallback != null) {
				try {
					// The token becomes a charge request for the stored profile and request id; a
					// JSONException turns into onFailure, and the finally block frees the gateway
					// for the next card.
					JSONObject payObj = PaymentRequestBuilder.buildChargeRequest(pendingProfile, token, 1, pendingRequestId);

					pendingCallback.onSuccess(payObj);
				} catch (JSONException e) {
					pendingCallback.onFailure();
				} finally {
					pendingCallback = null;
					pendingProfile = null;
					pendingRequestId = 0;
				}
			}

		}

		@Override
		public void onError(PMError error) {
			if (pendingCallback != null) {
				Log.d("Belvivio", "http: " + error.getHttpCode() + " bridge: " + error.getCode());

				new Exception("");
				pendingCallback.onFailure();

				pendingCallback = null;
				pendingProfile = null;
				pendingRequestId = 0;
			}

		}
	};

	@Override
	public final void initialize(String token, GatewayInitListener lstnr) {
		// When the SDK is already initialized, nothing is registered again. The listener is told ready
		// only for the same public key that was stored earlier.
		if (!PMServiceLauncher.isInitialized()) {
			if (context != null) {
				this.publicKey = token;
				this.callback = lstnr;

				PMServiceLauncher.startInit(this.context, ENVIRONMENT, token);

				PMServiceLauncher.addListener(initListener);

				PMServiceLauncher.addListener(errorListener);

				this.cardTypes.add(CardType.Visa);
				this.cardTypes.add(CardType.MasterCard);
				this.cardTypes.add(CardType.AmericanExpress);
				this.cardTypes.add(CardType.Discover);
				this.cardTypes.add(CardType.JCB);
				this.cardTypes.add(CardType.DinersClub);
			} else {
				lstnr.onFailure();
			}
		} else {
			// Compares against this instance's stored key, so an instance that did not start the
			// SDK itself still has a null key and fails here.
			if (token.equals(this.publicKey)) {
				lstnr.onReady(this);
			} else {
				lstnr.onFailure();
			}
		}
	}
}
