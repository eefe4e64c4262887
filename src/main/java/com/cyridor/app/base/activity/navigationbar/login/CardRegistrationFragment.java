/*
 * Collects card details and registers the card with a payment gateway. onCreateView reads the
 * processor id, card id and key from the arguments and asks the card pay manager for a payment
 * provider. PaymentCallback stores the returned gateway in paymentToken, which validateCard needs
 * before any check can pass. initView binds the form fields, text formatters and buttons. Submit
 * validates the card, checks the terms box and hands the fields to GatewayRegistrar. onStart and
 * onStop add and remove this fragment as a manager listener, so onEvent only receives manager
 * events while the fragment is started.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import android.app.AlertDialog;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.payment.gateway.CardFormViews;
import com.cyridor.app.payment.gateway.GatewayRegistrar;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.cardentry.CardNumberFormatter;
import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.app.payment.cardentry.CardValidator;
import com.cyridor.app.payment.cardentry.ExpiryDateFormatter;
import com.cyridor.bluegrass.app.R;

import java.util.Locale;

public final class CardRegistrationFragment extends NavigationPage implements CardPayListener {

    private int processorId;
    private CardPayManager cardPayManager;
    private String processorKey;
    private int cardId;
    private EditText cardHolderEditText, cvvEditText, cardNumberEditText, expDateEditText;
    private TextView licenseTextView;
    private CyriDorAppBase app;
    private CheckBox termsCheckBox;
    /**
     * Stays null until PaymentCallback.onReady runs. While it is null, validateCard returns false,
     * so pressing submit does nothing.
     */
    PaymentGateway paymentToken = null;

    public CardRegistrationFragment() {
        super(R.string.card_register, R.string.Cancel, R.string.submit,
                R.drawable.button_gray, R.drawable.button_gray,
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right, true, true, false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app=((CyriDorAppBase)getActivity().getApplication());
        cardPayManager = app.getCardPayManager();
        Bundle args = getArguments();
        if (args != null) {
            // When there are no arguments, processorId and cardId keep their default 0 and
            // processorKey stays null, and those values still go to requestPaymentProvider and
            // GatewayRegistrar.
            processorId = args.getInt("processor");
            cardId = args.getInt("cid");
            processorKey = args.getString("key");
        }

        try {
            // The provider request is sent before the layout is inflated, and its callback only
            // assigns a field. If the request throws, the error is printed, the view is still
            // returned and paymentToken stays null.
            cardPayManager.requestPaymentProvider(processorId, processorKey, new PaymentCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflater.inflate(R.layout.fragment_payment_register_card, null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Views are looked up through the activity, so this must run after the layout is attached.
        // Any exception, such as a null view, is printed, and the remaining bindings after that
        // point are skipped.
        if (getActivity() != null) {
            try {
                cardNumberEditText = (EditText) getActivity().findViewById(R.id.cardnumberEditText);
                cardHolderEditText = (EditText) getActivity().findViewById(R.id.cardholderEditText);
                expDateEditText = (EditText) getActivity().findViewById(R.id.expdateEditText);
                cvvEditText = (EditText) getActivity().findViewById(R.id.cvvEditText);
                // The formatters are attached as text watchers, so they run on every edit of the
                // number and expiry fields.
                cardNumberEditText.addTextChangedListener(new CardNumberFormatter());
                expDateEditText.addTextChangedListener(new ExpiryDateFormatter());

                termsCheckBox = (CheckBox) getActivity().findViewById(R.id.paymentTermsCheckBox);
                licenseTextView = (TextView) getActivity().findViewById(R.id.paymentLicenseTextView);

                getLeftButton().setOnClickListener(new CancelClickListener(this));

                getRightButton().setOnClickListener(new SubmitClickListener(this));

                cardPayManager.getCards().isEmpty();
                getRightButton().setVisibility(View.VISIBLE);

                licenseTextView.setOnClickListener(new LicenseClickListener(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean validateCard() {

        if (paymentToken != null) {
            // Detects the card type from the entered number against the gateway's supported
            // brands. That type and the brand list then go to CardValidator together with all four
            // fields.
            CardType ct = CardType.fromNumber(cardNumberEditText.getText().toString(), paymentToken.getSupportedBrands());
            if (CardValidator.isCardValid(getActivity(), cardHolderEditText, cardNumberEditText, expDateEditText, cvvEditText, ct, paymentToken.getSupportedBrands())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(int event, Object customData) {
        switch (event) {
            // Case 1 forwards the navigation action with this fragment. Case 2 shows a failure
            // dialog. Any other event code is ignored.
            case 1:
                forwardAction(1, this);
                break;
            case 2:
                AlertDialog builder = new AlertDialog.Builder(getActivity()).setMessage("The registration failed")
                        .setPositiveButton(android.R.string.yes, null).show();
                // The message view is looked up after show(), because the dialog's views exist
                // only once it is shown. It is then centered.
                TextView message = (TextView) builder.findViewById(android.R.id.message);
                message.setGravity(Gravity.CENTER);
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * A static nested class holding an explicit fragment reference. onFailure leaves paymentToken
     * null, so validation keeps failing.
     */
    static final class PaymentCallback implements GatewayInitListener {

        final CardRegistrationFragment fragment;

        PaymentCallback(CardRegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReady(PaymentGateway gateway) {
            fragment.paymentToken = gateway;
        }

        @Override
        public void onFailure() {
        }
    }

    static final class CancelClickListener implements OnClickListener {

        final CardRegistrationFragment fragment;

        CancelClickListener(CardRegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.forwardAction(1, null);
        }
    }

    static final class SubmitClickListener implements OnClickListener {

        final CardRegistrationFragment fragment;

        SubmitClickListener(CardRegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Order matters: an invalid card stops here without any toast from this method.
            // showTermsWarning only toasts when the box is unchecked. Registration runs only when
            // the card is valid and the box is checked.
            if (fragment.validateCard()) {
                fragment.showTermsWarning();
                if (fragment.termsCheckBox.isChecked()) {
                    fragment.registerCard();
                }
            }
        }
    }

    public void showTermsWarning() {
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.must_agree_to_the_license_agreement),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the form to the same GatewayRegistrar registration that PaymentMethodActivity uses.
     * The key from the arguments, when there is one, takes the place of the server's public key.
     */
    void registerCard() {
        // Bundles the four live EditTexts, so the registrar reads the values as they are at call
        // time.
        CardFormViews views = new CardFormViews();
        views.cardholderNameField = cardHolderEditText;
        views.cardNumberField = cardNumberEditText;
        views.expiryDateField = expDateEditText;
        views.securityCodeField = cvvEditText;
        GatewayRegistrar registrar = new GatewayRegistrar(processorId, cardId, -1, cardPayManager, getActivity());
        registrar.publicKey = processorKey;
        // On success this callback takes no action. On failure it shows a short Failed toast.
        registrar.register(views, new CardPayCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), R.string.Failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static final class LicenseClickListener implements OnClickListener {

        final CardRegistrationFragment fragment;

        LicenseClickListener(CardRegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The license URL is the site URL, then the license path, then the device language as
            // a query. For an English default locale it ends in "?lang=en".
            final String licenseUrl = fragment.getResources().getString(R.string.cyridor_url)
                    + fragment.getResources().getString(R.string.passenger_license_path) + "?lang=" + Locale.getDefault().getLanguage();
            Intent viewLicenseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(licenseUrl));
            fragment.startActivity(viewLicenseIntent);
            // The slide transition is applied only when the view_animations resource flag is true.
            if (fragment.getResources().getBoolean(R.bool.view_animations))
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
        }
    }

    @Override
    public Bundle saveState() {
        // Returns an empty bundle, so no form state is kept. restoreState rebuilds the bindings by
        // calling initView again.
        return new Bundle();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        this.setPendingState(savedInstanceState);
        this.initView(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so onEvent is only called while the fragment is started.
        app.getCardPayManager().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        app.getCardPayManager().removeListener(this);
    }
}
