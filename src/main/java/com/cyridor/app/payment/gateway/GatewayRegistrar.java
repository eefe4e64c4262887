/*
 * Checks a filled card form and submits the card through a payment gateway, driven by a chain of
 * callbacks. register first gets a public key, either the cached publicKey field or one fetched
 * for accountId. It then asks the manager for a gateway provider set up with that key. Once the
 * provider is ready, the form is checked and the card details, with an optional ID card, go to
 * payWithProvider. Failures at each stage are reported through callback.onFailure, so the caller
 * learns the outcome from that one callback.
 */
package com.cyridor.app.payment.gateway;

import android.content.Context;
import android.util.Log;

import com.reporting.crash.CrashReporter;
import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.PublicKeyCallback;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.app.payment.cardentry.CardValidator;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.IdCard;

import java.util.ArrayList;

public final class GatewayRegistrar {
    final int gatewayId;
    final int merchantId;
    final int accountId;
    final CardPayManager gatewayManager;
    final Context context;

    /**
     * Optional cached key. When it is set before register, the fetch is skipped and this value
     * goes straight to gateway setup.
     */
    public String publicKey = null;

    public GatewayRegistrar(int gatewayId, int merchantId, int accountId, CardPayManager gatewayManager, Context context) {
        this.gatewayId = gatewayId;
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.gatewayManager = gatewayManager;
        this.context = context;
    }

    public final void register(final CardFormViews views, final CardPayCallback callback) {
        final GatewayInitListener listener = new GatewayInitListener() {
            public final void onFailure() {
                callback.onFailure();
            }

            // Both checks run before result is read, so the ID field error is set even when the
            // card check also fails.
            public final void onReady(final PaymentGateway gateway) {
                boolean result = true;
                // The brand is detected from the typed number, limited to the brands this gateway
                // reports.
                CardType card = CardType.fromNumber(views.cardNumberField.getText().toString(), gateway.getSupportedBrands());
                boolean added;
                // The minimum length applies only when the gateway requires an ID card. For
                // example, a 4-character ID sets the field error and fails the form.
                if ((CardPayManager.requiresIdCard(gatewayId)) && views.idNumberField.getText().length() < 5) {
                    views.idNumberField.setError(context.getString(R.string._card_id_card_error));
                    added = false;
                } else {
                    added = true;
                }

                if (!com.cyridor.app.payment.cardentry.CardValidator.isCardValid(context, views.cardholderNameField, views.cardNumberField,
                        views.expiryDateField, views.securityCodeField, card, gateway.getSupportedBrands())) {
                    result = false;
                }
                if (added == false) {
                    result = false;
                }

                if (!result) {
                    callback.onFailure();
                    return;
                }

                Log.d("TEST", "Registering card with gateway " + gatewayId);
                ArrayList<IdCard> cards = null;
                // For gateways without the ID requirement, cards stays null and null is what
                // payWithProvider receives.
                if (CardPayManager.requiresIdCard(gatewayId)) {
                    cards = new ArrayList<IdCard>();
                    IdCard card1 = new IdCard();
                    int selected = views.idTypeSpinner.getSelectedItemPosition();
                    String[] typeList = context.getResources().getStringArray(R.array.id_cards_array);
                    // The spinner's selected label is matched against the two localized names. A
                    // label that matches neither leaves card1.type unset.
                    if (typeList[selected].equals(context.getString(R.string.Drivers_license))) {
                        card1.type = "drivers_license";
                    } else if (typeList[selected].equals(context.getString(R.string.Passport))) {
                        card1.type = "passport";
                    }
                    card1.value = views.idNumberField.getText().toString();
                    cards.add(card1);
                }
                // Whitespace is stripped from the card number, e.g. "4111 1111 1111 1111" becomes
                // "4111111111111111". callback is handed on so the manager can report the payment
                // result.
                gatewayManager.payWithProvider(gateway, merchantId, views.cardholderNameField.getText().toString(),
                        views.cardNumberField.getText().toString().replaceAll("\\s",""), views.expiryDateField.getText().toString(),
                        views.securityCodeField.getText().toString(), cards, callback);
            }
        };

        PublicKeyCallback publicKeyCallback = new PublicKeyCallback() {
            @Override
            public void onError() {
                callback.onFailure();
            }

            @Override
            public void onPublicKey(String key) {
                // A null key is thrown as an exception so it takes the same path as a failure in
                // requestPaymentProvider: callback.onFailure plus a crash report.
                try {
                    if (key == null)
                        throw new Exception("Public key is NULL");
                    Log.d("TEST", "Initializing gateway " + gatewayId + " with '" + key + "'");
                    gatewayManager.requestPaymentProvider(gatewayId, key, listener);
                } catch (final Exception ex) {
                    callback.onFailure();
                    CrashReporter.logException(ex);
                    ex.printStackTrace();
                }
            }
        };

        // With a cached key, onPublicKey runs synchronously on this call. Otherwise the key is
        // fetched, and onPublicKey or onError runs when the manager answers.
        if (publicKey != null)
            publicKeyCallback.onPublicKey(publicKey);
        else
            gatewayManager.fetchPaymentPublicKey(accountId, publicKeyCallback);
    }
}
