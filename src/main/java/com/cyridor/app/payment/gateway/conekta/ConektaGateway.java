/*
 * Implements the payment gateway by sending card details to Conekta for tokenization. initialize
 * sets the Conekta API key and fills the brand set, which stays empty until then. submitCard
 * builds the card JSON and starts a TokenTask in the background. That task's ConektaTokenCallback
 * turns the resulting token into a charge request for the listener.
 */
package com.cyridor.app.payment.gateway.conekta;

import android.content.Context;

import com.conekta.Conekta;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Allows submitting credit card details using Conekta as a third-party
 * tokenizer
 * 
 */
public final class ConektaGateway implements PaymentGateway {

	Context context;
	HashSet<CardType> supportedBrands = new HashSet<>();

	public ConektaGateway(CyriDorAppBase cxt) {
		context = cxt;
	}

	@Override
	public final HashSet<CardType> getSupportedBrands() {
		return supportedBrands;
	}

	@Override
	public final void submitCard(final UserProfile currentUser,
			final int companyId, final String cardholderName, final String pan,
			final String expDate, final String cvc,
			final ArrayList<IdCard> currentCards,
			final PaymentResultListener listener) {

		// An expiry that is not exactly five characters long, including null, leaves month and
		// year empty, and they are sent that way.
		String expYear = "";
		String expMonth = "";

		// Expiry date is "MM/YY"; the year is completed with the current century
		if ((expDate != null) && (expDate.length() == 5)) {
			Calendar calendar = Calendar.getInstance();
			String yearMinus2 = Integer.toString(
					calendar.get(Calendar.YEAR)).substring(0, 2);
			// For "08/27" this gives exp_month "08" and an exp_year made of the current year's
			// first two digits followed by "27".
			expYear = yearMinus2 + expDate.substring(3, 5);
			expMonth = expDate.substring(0, 2);
		}

		JSONObject details = new JSONObject();
		JSONObject card = new JSONObject();

		try {
			details.put("name", cardholderName);
			details.put("number", pan);
			details.put("exp_month", expMonth);
			details.put("exp_year", expYear);
			details.put("cvc", cvc);
			card.put("card", details);
		} catch (Exception e) {
		}

		TokenCallback cb = new ConektaTokenCallback(this, listener,
				currentUser, companyId);
		// The token request runs on a background thread and the callback gets the outcome later,
		// so submitCard returns before the listener hears anything.
		new TokenTask(this, card, cb).execute();
	}

	@Override
	public final void initialize(String key, GatewayInitListener callback) {
		try {
			Conekta.setApiKey(key);
			supportedBrands.add(CardType.Visa);
			supportedBrands.add(CardType.MasterCard);
			callback.onReady(this);
		} catch (Exception ex) {
			callback.onFailure();
		}
	}

}
