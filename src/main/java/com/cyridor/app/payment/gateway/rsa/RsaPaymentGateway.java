/*
 * Implements the payment gateway without a tokenizing service: the card number and CVC are
 * RSA-encrypted on the device and placed, with the other card fields, directly in the charge
 * request. initialize builds the RsaEncryptor from the given key and fills the brand set.
 * submitCard uses that encryptor and finishes synchronously, calling the listener before it
 * returns.
 */
package com.cyridor.app.payment.gateway.rsa;

import android.content.Context;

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

/**
 * Allows submitting credit card details with the card number and CVV
 * encrypted under an RSA public key
 * 
 */
public final class RsaPaymentGateway implements PaymentGateway {

	Context context;
	CardPayManager settings;

	private String publicKey = "pubkey";
	private String encryptEnabled = "";
	/**
	 * Null until initialize runs; submitCard dereferences it, so initialize must be called first.
	 */
	private RsaEncryptor encryptor;

	HashSet<CardType> supportedBrands = new HashSet<>();

	public RsaPaymentGateway(CyriDorAppBase cxt) {
		context = cxt;
		settings = cxt.getCardPayManager();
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

		try {

			// Each encrypted field carries the "eCrypted:" prefix ahead of the base64 ciphertext.
			String encryptedPan = "eCrypted:" + encryptor.encrypt(pan);

			String encryptedCvc = "eCrypted:" + encryptor.encrypt(cvc);

			// Get card brand from the plain card number
			String bin = pan;
			CardType type = CardType.fromNumber(bin, this.supportedBrands);
			String brand = type.name();

			final JSONObject chargeRequest = new JSONObject();
			final JSONObject cardToken = new JSONObject();

			// Unlike the Conekta path, this request nests a token object holding the card fields
			// instead of a token id string, and it uses processor value 2.
			chargeRequest.put("userid", currentUser.id);
			chargeRequest.put("processor", 2);
			chargeRequest.put("brand", brand);
			chargeRequest.put("company_id",companyId);

			cardToken.put("country", currentUser.country);
			cardToken.put("cardnumber", encryptedPan);
			// The expiry is sent as entered, not split into month and year.
			cardToken.put("expirationdate", expDate);
			cardToken.put("cvv", encryptedCvc);
			cardToken.put("cardholder", cardholderName);

			chargeRequest.put("token", cardToken);

			listener.onSuccess(chargeRequest);
		} catch (JSONException e) {
			listener.onFailure();
		}
	}

	@Override
	public final void initialize(String key, GatewayInitListener callback) {
		this.publicKey = key;
		this.encryptEnabled = "false";

		this.encryptor = new RsaEncryptor(publicKey);

		// Because this is a set, repeated initialize calls add no duplicate brands.
		this.supportedBrands.add(CardType.Visa);
		this.supportedBrands.add(CardType.MasterCard);
		this.supportedBrands.add(CardType.AmericanExpress);
		this.supportedBrands.add(CardType.Discover);
		this.supportedBrands.add(CardType.JCB);
		this.supportedBrands.add(CardType.DinersClub);

		callback.onReady(this);
	}

}
