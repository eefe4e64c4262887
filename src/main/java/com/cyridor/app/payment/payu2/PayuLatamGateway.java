/*
 * Turns entered card data into a PayU Latam card token. initialize reads public_key and account_id
 * from a JSON string and fills the supported brand set. submitCard then builds the card parameter
 * map and hands it to PayuTokenService. The service answers through PayuTokenCallback, which uses
 * this gateway's errorMessages and a masked copy of the card map to build the card JSON passed to
 * the PaymentResultListener. The keys and the brand set are instance state that submitCard reads,
 * so initialize must succeed before any card is submitted.
 */
package com.cyridor.app.payment.payu2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.SessionManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.json.JsonHelper;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.cardentry.CardGroupPatterns;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayuLatamGateway implements PaymentGateway {

	/**
	 * Empty until initialize runs; sent unencoded in every token request query.
	 */
	private String publicKey = "";
	private String accountId = "";
	
	/**
	 * Filled only by initialize, and returned as the same instance by getSupportedBrands, so
	 * callers share and can modify it. submitCard also uses it to pick the card brand.
	 */
	public HashSet<CardType> supportedCards = new HashSet<CardType>();
	
	CardPayManager cardPayManager;
	CyriDorAppBase app;
	CardGroupPatterns cardHelper;
	SessionManager session;
	/**
	 * Keyed by the error_code field of the token response. PayuTokenCallback treats a response as
	 * failed only when its code has an entry here, so codes outside 0 to 19 are not caught by this
	 * check.
	 */
	HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();
	
	PayuTokenService tokenService;

	public PayuLatamGateway(CyriDorAppBase app) {
		this.app = app;
		this.cardPayManager = app.getCardPayManager();
		this.session = app.getSession();
		this.tokenService = new PayuTokenService(app);
		this.cardHelper = new CardGroupPatterns();

		this.errorMessages.put(0, "This franchise is not available for use.");
		this.errorMessages.put(1, "Please check your credit card data and make sure everything is correct.");
		this.errorMessages.put(2, "The document must be 5 to 30 digits long.");
		this.errorMessages.put(3, "Please check that the expiration date is valid.");
		this.errorMessages.put(4, "The payers ID is not configurated.");
		this.errorMessages.put(5, "You must select a payment method.");
		this.errorMessages.put(6, "An unexpected error has occurred. This could be due to connectivity issues, please try again. If you still have problems, please contact us!");
		this.errorMessages.put(7, "The initial configuration is incorrect.");
		this.errorMessages.put(8, "An unexpected error has occurred");
		this.errorMessages.put(9, "Unknown credit card type.");
		this.errorMessages.put(10, "The credit card does not match the franchise selected.");
		this.errorMessages.put(11, "Select your franchise.");
		this.errorMessages.put(12, "The public key your using is not valid.");
		this.errorMessages.put(13, "Your public key is not configurated");
		this.errorMessages.put(14, "Your Account ID is not configurated");
		this.errorMessages.put(15, "The franchise DIV is not configurated");
		this.errorMessages.put(16, "The account id your using is not valid");
		this.errorMessages.put(17, "You must use a valid  account id and a public key");
		this.errorMessages.put(18, "Make sure you are sending the required parameters  (Name, Franchise, credit card number and expiration date)");
		this.errorMessages.put(19, "You do not have credit card as an active payments method for tokenization");		
		
	}

	/**
	 * Used only for the metadata copy that travels back to the callback, so the full number never
	 * reaches the stored card JSON.
	 */
	private static String maskCardNumber(
			String cardnumber) {
		if (cardnumber == null || cardnumber.length() == 0) return "";
		StringBuilder buffer = new StringBuilder(cardnumber);
		for (int index = 0, counter = 0; index < buffer.length(); ++index, ++counter)
		{
			// Characters at positions 4 to 11 become X, so "4111111111111111" becomes
			// "4111XXXXXXXX1111". Numbers shorter than five characters are returned unchanged.
			if (counter > 3 && counter < 12) 
			{
				buffer.setCharAt(index, 'X');
			}
		}
		return buffer.toString();
	}

	@Override
	public HashSet<CardType> getSupportedBrands()
	{
		return this.supportedCards;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void submitCard(UserProfile client, 
			int company_id,  
			String nameOnCard,
			String cardNumber,
			String expiration_date,
			String CVV,
			ArrayList<IdCard> idCards,
			PaymentResultListener result_callback) {
		
		// Any exception while building the request, including from the brand lookup or the session
		// profile, is reported once through result_callback.onFailure and never escapes.
		try
        {
		String month = null;
		String year = null;
        Calendar cal = Calendar.getInstance();

        // Only the five-character "MM/YY" form is parsed, and the century comes from the current
        // calendar year. With a current year starting with 20, "08/31" gives exp_month "08" and
        // exp_year "2031". Any other length leaves both as empty strings.
        if(expiration_date != null && expiration_date.length() == 5)
        {
			String century = Integer.toString(cal.get(Calendar.YEAR)).substring(0,2);
			year = century+expiration_date.substring(3,5);
	        month = expiration_date.substring(0,2);
        }
        
		HashMap<String, String> convertedCard = new HashMap<String, String>();
		convertedCard.put("number", cardNumber);
		convertedCard.put("exp_month", (month !=null)? month : "");
		convertedCard.put("exp_year", (year != null)? year: "");
		convertedCard.put("name_card", nameOnCard);
		// The payer id comes from the app session's profile, not from the client argument; client
		// is passed only to the callback.
		convertedCard.put("payer_id", Long.toString(app.getSession().profile.id)); // Customer ID
		// The brand is looked up only among supportedCards, so an empty set from a missed
		// initialize affects this value.
		convertedCard.put("method", CardType.fromNumber(cardNumber, supportedCards).name().toUpperCase());
		
		// Meta data kept for the callback, with the card number masked.
		HashMap<String,String> meta_house = new HashMap<String,String>(convertedCard);

		// The copy keeps every card field except that number is masked, and it adds company_id,
		// which is not sent to the service.
		meta_house.put("number", maskCardNumber(cardNumber));
		meta_house.put("company_id", Integer.toString(company_id));
				
		// The id cards are stored as a JSON array string so the metadata stays a String-to-String
		// map. PayuTokenCallback parses it back into an array.
		if(idCards != null)
		{
			JSONArray dd = new JSONArray();
			for(IdCard iteration : idCards)
			{
				dd.put(JsonHelper.toJsonObject(iteration));
			}
		
			meta_house.put("id_cards", dd.toString());
		}
		
		// The result comes back through PayuTokenCallback, which receives meta_house as its
		// userData.
		tokenService.requestToken(publicKey, accountId, convertedCard, new PayuTokenCallback(this, client, result_callback), meta_house);
        }
        catch(Exception ex)
        {
            result_callback.onFailure();
        }
	}

	@Override
	public void initialize(String jsonKeys,
			GatewayInitListener initialize_callback) {
		
		// optString yields an empty string for a missing key, so absent keys do not fail here.
		// Only malformed JSON takes the failure path.
		try {
			JSONObject data = new JSONObject(jsonKeys);
			this.publicKey = data.optString("public_key");
			this.accountId = data.optString("account_id");
			
			// Because the set is a HashSet, calling initialize again adds no duplicates.
			this.supportedCards.add(CardType.Visa);
			this.supportedCards.add(CardType.MasterCard);
			this.supportedCards.add(CardType.AmericanExpress);
			this.supportedCards.add(CardType.Discover);
			this.supportedCards.add(CardType.JCB);
			this.supportedCards.add(CardType.DinersClub);
			initialize_callback.onReady(this);
		} catch (JSONException e) {
			Log.d("PayuLatam", "Unable to deserialize jsonKeys");
			e.printStackTrace();
			// The keys and brand set keep their earlier values when parsing fails.
			initialize_callback.onFailure();
		}
	}

}
