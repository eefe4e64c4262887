/*
 * Implements the payment gateway on the Stripe SDK. initialize creates the Stripe client from the
 * given key, fills the supported brand set, and reports ready. submitCard builds a Stripe card
 * from the form values, requests a token, and wraps the token id in a charge request for the
 * listener. initialize must run before submitCard, because the client field is set only there.
 * Outcomes reach the caller only through PaymentResultListener, and success carries the built
 * request.
 */
package com.cyridor.app.payment.stripe;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.gateway2.PaymentRequestBuilder;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public final class StripeGateway implements PaymentGateway {

    CardPayManager paymentManager;
    /**
     * Stays empty until initialize adds the brands. getSupportedBrands returns this same set, so
     * callers see later additions.
     */
    HashSet<CardType> cardTypes = new HashSet<CardType>();
    private Stripe stripe;
    Context context;

    public StripeGateway(CyriDorAppBase app) {
        context = app;
        paymentManager = app.getCardPayManager();
    }


    @Override
    public final HashSet<CardType> getSupportedBrands() {
        return cardTypes;
    }

    @Override
    public final void submitCard(final UserProfile user, final int merchantId, String cardHolderName,
                                 String cardNumber, String cardExpiryDate, String cardCVC, ArrayList<IdCard> idCards,
                                 final PaymentResultListener listener) {
        Calendar cal = Calendar.getInstance();
        try {
            // expiry date is "MM/YY"; the century is taken from the current year
            String currentCent = Integer.toString(cal.get(Calendar.YEAR));
            currentCent = currentCent.substring(0,2);
            // For example, in year 2031 the expiry "07/29" gives "20" + "29" = 2029 and month 7.
            // Any exception in this block, not only a date error, reaches the catch below with its
            // expiration-date toast.
            String cardExpirationYear = currentCent + cardExpiryDate.substring(3,5);
            int cardExpirationMonth = Integer.parseInt(cardExpiryDate.substring(0,2));
            Card card = new Card(cardNumber, cardExpirationMonth, Integer.parseInt(cardExpirationYear), cardCVC);

            // Only a card that passes the SDK's local validation is sent for a token. Otherwise
            // the listener fails immediately.
            if(card.validateCard()) {

                stripe.createToken(
                        card,
                        new TokenCallback() {
                            @Override
                            public void onSuccess(Token token) {
                                try {
                                    // An exception while building the request is reported as
                                    // onFailure instead of escaping the token callback.
                                    listener.onSuccess(PaymentRequestBuilder.buildChargeRequest(user, token.getId(), 3, merchantId));
                                } catch(Exception ex) {
                                    listener.onFailure();
                                }
                            }
                            @Override
                            public void onError(Exception error) {
                                listener.onFailure();
                            }
                        });

            } else {
                new Exception("Card not valid");
                listener.onFailure();
            }
        } catch(Exception ex) {
            Toast.makeText(context, "Unable to parse expiration date", Toast.LENGTH_LONG).show();
            Log.d("Stripe", "Unable to parse expiration date: " + cardExpiryDate, ex);
            listener.onFailure();
        }

    }

    @Override
    public final void initialize(String secret, final GatewayInitListener listener) {
        try {

            stripe = new Stripe(secret);

            cardTypes.add(CardType.Visa);
            cardTypes.add(CardType.MasterCard);
            cardTypes.add(CardType.AmericanExpress);
            cardTypes.add(CardType.Discover);
            cardTypes.add(CardType.JCB);
            cardTypes.add(CardType.DinersClub);

            listener.onReady(this);
        } catch(Exception ex) {
            listener.onFailure();
        }
    }

}
