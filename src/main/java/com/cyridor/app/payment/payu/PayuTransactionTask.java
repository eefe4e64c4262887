/*
 * Runs one card-tokenization call to a SOAP service off the main thread. The constructor packs the
 * card, customer id, merchant reference and basket into model objects; doInBackground turns them
 * into SOAP objects, adds a username-token security header and an action header, and hands
 * everything to SoapCaller. SoapCaller answers through onResult or onError, which pass the token
 * fields or the exception to the listener, so setListener must be called before execute.
 */
package com.cyridor.app.payment.payu;

import android.os.AsyncTask;

import com.cyridor.app.payment.gateway.payu.model.Basket;
import com.cyridor.app.payment.gateway.payu.model.CreditCard;
import com.cyridor.app.payment.model.TokenHolder;
import com.cyridor.app.payment.model.TokenPair;
import com.cyridor.app.payment.soap.SoapCallback;
import com.cyridor.app.payment.soap.SoapCaller;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

public final class PayuTransactionTask extends AsyncTask implements SoapCallback {
	/**
	 * Static, so one value serves every task.
	 */
	public static String serviceUrl = "https://www.payu.co.za/service/PayUAPI";
	private PayuTokenListener listener;
	private CreditCard creditCard = null;
	private TokenPair additionalInformation = null;
	private Basket basket = null;
	private TokenHolder customer = null;
	private String safekey;
	private String username;
	private String password;

	public PayuTransactionTask(String safekey, String username, String password, String riderId, String expiry, String cardNo, String cvv, String cardHolder) {
		this.safekey = safekey;
		this.username = username;
		this.password = password;

		// Amounts, currency, reference and storage flag are fixed here; only the card fields and
		// the customer id vary per call.
		creditCard = new CreditCard("1", expiry, cardNo, cvv, cardHolder);
		customer = new TokenHolder(riderId);
		additionalInformation = new TokenPair("MerchRef001", "true");
		basket = new Basket("1", "ZAR", "Description");
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Returns null, so the AsyncTask result carries nothing; the outcome reaches the listener
		// only through the callbacks.
		return this.buildAndSendRequest();
	}

	private Void buildAndSendRequest() {
		String engineVersion = "1.0";
		String command = "TOKEN";
		String action = "RESERVE";
		String namespace = "";

		TokenPair additionalInformation = this.additionalInformation;
		// Each model object is copied field by field into a SoapObject that is passed as a body
		// argument.
		SoapObject additionalInformationSoap = new SoapObject(namespace, "AdditionalInformation");
		additionalInformationSoap.addProperty("merchantReference", additionalInformation.getFirst());
		additionalInformationSoap.addProperty("storePaymentMethod", additionalInformation.getSecond());
		TokenHolder customer = this.customer;
		SoapObject customerSoap = new SoapObject(namespace, "Customer");
		customerSoap.addProperty("merchantUserId", customer.getValue());
		CreditCard creditCard = this.creditCard;
		SoapObject creditCardSoap = new SoapObject(namespace, "Creditcard");

		creditCardSoap.addProperty("amountInCents", creditCard.getAmountInCents());
		creditCardSoap.addProperty("cardExpiry", creditCard.getCardExpiry());
		creditCardSoap.addProperty("cardNumber", creditCard.getCardNumber());
		creditCardSoap.addProperty("cvv", creditCard.getCvv());
		creditCardSoap.addProperty("nameOnCard", creditCard.getNameOnCard());

		Basket basket = this.basket;
		SoapObject basketSoap = new SoapObject(namespace, "Basket");
		basketSoap.addProperty("amountInCents", basket.getAmountInCents());
		basketSoap.addProperty("currencyCode", basket.getCurrencyCode());
		basketSoap.addProperty("description", basket.getDescription());

		final String username = this.username;
		final String password = this.password;

		// Builds the WS-Security header: a UsernameToken holding the username and a plain-text
		// password, wrapped in Security with mustUnderstand set to 0.
		Element userNameElement = new Element();
		userNameElement = userNameElement.createElement(null, "n0:Username");
		userNameElement.setAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id", "UsernameToken-9");
		userNameElement.addChild(Element.TEXT, username);
		Element userNameToken = new Element();
		userNameToken = userNameToken.createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
		userNameToken.addChild(Element.ELEMENT, userNameElement);
		Element passwordElement = new Element();
		passwordElement = passwordElement.createElement(null, "n0:Password");
		passwordElement.setAttribute(
				null, "Type",
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
		passwordElement.addChild(Element.TEXT, password);
		userNameToken.addChild(Element.ELEMENT, passwordElement);
		Element security = new Element();
		security = security.createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
		security.setAttribute(null, "v:mustUnderstand", "0");
		security.addChild(Element.ELEMENT, userNameToken);

		// An empty Action header is sent alongside, and the array order puts Security first.
		Element action_header = new Element();
		action_header = action_header.createElement("http://schemas.microsoft.com/ws/2005/05/addressing/none", "Action");
		action_header.setAttribute(null, "v:mustUnderstand", "0");
		
		Element[] headers = new Element[] {security,action_header};

		SoapCaller caller = new SoapCaller(this);
		caller.url = serviceUrl;
		// An exception thrown by invoke is printed here and passed to the listener.
		try {
			// This runs on the AsyncTask worker thread, so onError from this catch, and any
			// listener it reaches, runs there too.
			caller.invoke("doTransaction", engineVersion, safekey, action, command, additionalInformationSoap, customerSoap, creditCardSoap, basketSoap, headers);
		} catch (Exception e) {
			e.printStackTrace();
			this.onError(e);
		}
		return null;
	}

	public final void setListener(PayuTokenListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onError(Exception exception) {
		this.listener.onError(exception);
	}

	@Override
	public final void onResult(Object o) {
		try {
			// Any exception while reading the response, such as a result that is not a SoapObject,
			// is printed and sent to onError instead of onTokenized.
			SoapObject result = (SoapObject) o;
			SoapObject paymentMethods = (SoapObject) result.getProperty("paymentMethodsUsed");
			String pmId = paymentMethods.getPropertyAsString("pmId");
			String tokenizedCardNo = paymentMethods.getPropertyAsString("cardNumber");

			String cardExpiry = paymentMethods.getPropertyAsString("information");
			cardExpiry = paymentMethods.getPropertyAsString("cardExpiry");

			this.listener.onTokenized(pmId, tokenizedCardNo, cardExpiry);
		} catch (Exception e) {
			e.printStackTrace();
			this.listener.onError(e);
		}
	}
}
