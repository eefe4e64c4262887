/*
 * Lets the user choose how a booking is paid: personal or corporate, which corporate account, and
 * cash, card or bill, with an optional card registration form. onCreate reads the intent extras,
 * binds the views, picks a starting account type, restores the manager's saved choice and calls
 * refreshView. Each click listener changes accountType, selectedAccount or selectedPaymentMethod
 * and then calls refreshView, which derives all section visibility from those three fields.
 * Confirming either stores the choice in PaymentMethodManager and finishes, or, in register mode
 * with card chosen, opens the card form, whose result comes back through onEvent while the
 * activity is started.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.PaymentFlags;
import com.cyridor.app.account.PaymentMethod;
import com.cyridor.app.account.PaymentMethodManager;
import com.cyridor.app.account.PaymentOption;
import com.cyridor.app.adapters.AccountListAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.app.payment.cardentry.CardNumberFormatter;
import com.cyridor.app.payment.cardentry.ExpiryDateFormatter;
import com.cyridor.app.payment.gateway.CardFormViews;
import com.cyridor.app.payment.gateway.GatewayRegistrar;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.devicetracker.datatypes.DriverInfo;

import java.util.Locale;

/**
 * Implements CardPayListener so the card pay manager can report card registration results to
 * onEvent between onStart and onStop.
 */
public class PaymentMethodActivity extends Activity implements CardPayListener
{
    /**
     * The application object, cast in onCreate; it supplies the payment method manager, the card
     * pay manager and the route planner.
     */
    CyriDorAppBase app;
    PaymentMethodManager paymentMethodManager;
    /**
     * Dims an icon to half opacity; onCreate gives it zero duration and fill-after, so the change
     * is instant and stays.
     */
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f,0.5f);
    /**
     * The reverse of fadeOutAnimation, used to bring the selected method's icon back to full
     * opacity.
     */
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0.5f,1.0f);

    // Payment method section
    private LinearLayout paymentMethodSection;
    /**
     * Row for choosing personal or corporate; onCreate makes it visible only when both cash and
     * accounts are allowed.
     */
    private LinearLayout firstChoicePayment;
    private TextView firstChoiceTitle;
    private Button individualBookingButton;
    private Button corporateBookingButton;
    /**
     * Account section, shown only for corporate bookings.
     */
    private LinearLayout secondChoicePayment;
    private TextView secondChoiceTitle;
    private TextView secondChoiceAccountTitle;
    private ListView accountsListView;
    /**
     * Payment method section: one button frame per available method, or a single text label when
     * the account has exactly one method.
     */
    private LinearLayout thirdChoicePayment;
    private TextView thirdChoiceTitle;
    private TextView thirdChoiceMethodTitle;
    private FrameLayout cashButtonFrame;
    private FrameLayout cardButtonFrame;
    private FrameLayout billButtonFrame;
    private Button cashButton;
    private Button cardButton;
    private Button billButton;
    private TextAwesome cashIcon;
    private TextAwesome cardIcon;
    private TextAwesome billIcon;
    /**
     * Hidden until a full choice exists; refreshView swaps its label and click listener depending
     * on registerMode and the chosen method.
     */
    Button confirmButton;

    // Card registration views
    private LinearLayout cardRegisterSection;
    private TextView licenseTextView;
    /**
     * Must be checked before submitRegistration sends the card form.
     */
    private ToggleButton termsCheckBox;

    /**
     * Set from the "register" extra. With card chosen, it makes the confirm button open the card
     * form instead of booking. onEvent code 1 clears it.
     */
    boolean registerMode;
    /**
     * Defaults to -1 when the "cid" extra is absent, as does paymentIndex for "pidx"; processorId
     * defaults to 0 and also decides whether the ID card fields appear.
     */
    private int companyId;
    private int paymentIndex;
    private int processorId;

    /**
     * Built once in onCreate from the intent extras and the card pay manager; submitRegistration
     * hands it the card form.
     */
    GatewayRegistrar gatewayRegistrar;
    private CardPayManager cardPayManager;
    /**
     * Holds the card form inputs found in onCreate. idTypeSpinner and idNumberField stay null
     * unless the processor requires an ID card.
     */
    private CardFormViews cardRegistrationForm = new CardFormViews();
    private Button cancelButton;
    Button submitButton;

    /**
     * One reused toast, so a new message replaces the text on screen instead of queuing another
     * toast.
     */
    private Toast toast;

    // Reference(s)
    private LinearLayout referenceSection;
    /**
     * For a corporate account, each of these rows follows one PaymentFlags flag: reference follows
     * cashFlag, project follows cardFlag, and cost code follows billFlag.
     */
    private LinearLayout projectSection;
    private LinearLayout costCodeSection;
    /**
     * Their texts are copied into the route data when a corporate booking is confirmed.
     */
    EditText referenceEditText;
    EditText projectEditText;
    EditText costCodeEditText;

    AccountListAdapter accountAdapter;
    /**
     * Stays null until personal or corporate is decided, either in onCreate or by the first-choice
     * buttons.
     */
    AccountType accountType;
    /**
     * Null for personal bookings; refreshView forces this.
     */
    DriverInfo selectedAccount;
    PaymentMethod selectedPaymentMethod;

    /**
     * Leaves the card form and returns to the payment choices without submitting.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPaymentSection();
        }
    };

    /**
     * Submit button on the card form.
     */
    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitRegistration();
        }
    };

    /**
     * Rebuilds the method section for selectedAccount. It hides every frame and the label first.
     * With two or more methods, it shows a frame for each method the account has. With exactly
     * one, it selects that method itself and shows a text label. With none, everything stays
     * hidden and the title keeps its old text.
     */
    private void updatePaymentSummary() {
        int methodCount = paymentMethodManager.getMethodCount(selectedAccount);
        thirdChoiceMethodTitle.setVisibility(View.GONE);
        cashButtonFrame.setVisibility(View.GONE);
        cardButtonFrame.setVisibility(View.GONE);
        billButtonFrame.setVisibility(View.GONE);
        if (methodCount > 1) {
            thirdChoiceTitle.setText(getString(R.string.payment_choose_a_payment_method).toUpperCase(Locale.US));
            if (paymentMethodManager.hasMethod(PaymentMethod.CASH, selectedAccount)) {
                cashButtonFrame.setVisibility(View.VISIBLE);
            }
            if (paymentMethodManager.hasMethod(PaymentMethod.CARD, selectedAccount)) {
                cardButtonFrame.setVisibility(View.VISIBLE);
            }
            if (paymentMethodManager.hasMethod(PaymentMethod.BILL, selectedAccount)) {
                billButtonFrame.setVisibility(View.VISIBLE);
            }
        } else if (methodCount == 1) {
            thirdChoiceTitle.setText(getString(R.string.payment_payment_method).toUpperCase(Locale.US));
            // Writes the shared selection, so the confirm check in refreshView sees a method
            // without the user pressing a button.
            selectedPaymentMethod = paymentMethodManager.getMethodFor(selectedAccount);
            if (selectedPaymentMethod != null) {
                switch (selectedPaymentMethod) {
                    case CASH:
                        thirdChoiceMethodTitle.setText(R.string.payment_paying_with_cash);
                        break;
                    case BILL:
                        thirdChoiceMethodTitle.setText(R.string.payment_billing_account);
                        break;
                    case CARD:
                        thirdChoiceMethodTitle.setText(R.string.payment_paying_with_card);
                        break;
                }
            }
            thirdChoiceMethodTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the whole screen from accountType, selectedAccount and selectedPaymentMethod.
     * Callers change those fields first and then call this.
     */
    public void refreshView() {
        // Hidden first; it reappears only through the delayed post below, once a complete choice
        // exists.
        confirmButton.setVisibility(View.GONE);

        individualBookingButton.setSelected(false);
        corporateBookingButton.setSelected(false);
        if (accountType != null) {
            switch (accountType) {
                case PERSONAL:
                    individualBookingButton.setSelected(true);
                    break;
                case CORPORATE:
                    corporateBookingButton.setSelected(true);
                    break;
            }
        }

        // Every icon is dimmed, then only the selected method's icon is restored, so at most one
        // icon shows full opacity.
        cashButton.setSelected(false);
        cashIcon.startAnimation(fadeOutAnimation);
        cardButton.setSelected(false);
        cardIcon.startAnimation(fadeOutAnimation);
        billButton.setSelected(false);
        billIcon.startAnimation(fadeOutAnimation);

        if (selectedPaymentMethod != null) {
            switch (selectedPaymentMethod) {
                case CASH:
                    cashButton.setSelected(true);
                    cashIcon.startAnimation(fadeInAnimation);
                    break;
                case CARD:
                    cardButton.setSelected(true);
                    cardIcon.startAnimation(fadeInAnimation);
                    break;
                case BILL:
                    billButton.setSelected(true);
                    billIcon.startAnimation(fadeInAnimation);
                    break;
            }
        }

        // Lets the adapter mark the chosen account in the list; null marks none.
        accountAdapter.selectAccount(selectedAccount);

        // Corporate with no account yet: the reference rows and the method section are hidden
        // until an account is picked, while the account section stays visible.
        if (accountType == AccountType.CORPORATE) {

            /*
                Update reference, project and cost fields.
             */
            if (selectedAccount == null) {
                referenceSection.setVisibility(View.GONE);
                projectSection.setVisibility(View.GONE);
                costCodeSection.setVisibility(View.GONE);
                thirdChoicePayment.setVisibility(View.GONE);
            }

            /*
                Make the second section visible.
             */
            secondChoicePayment.setVisibility(View.VISIBLE);

            if (selectedAccount != null) {
                // Example: with only billFlag set, only the cost code row shows, and only that
                // field is required on confirm.
                PaymentFlags paymentFlags = PaymentFlags.create();
                referenceSection.setVisibility(paymentFlags.cashFlag ? View.VISIBLE : View.GONE);
                projectSection.setVisibility(paymentFlags.cardFlag ? View.VISIBLE : View.GONE);
                costCodeSection.setVisibility(paymentFlags.billFlag ? View.VISIBLE : View.GONE);
                thirdChoicePayment.setVisibility(View.VISIBLE);
                // Runs after the rows are set, so a single-method account fills
                // selectedPaymentMethod before the confirm check below reads it.
                updatePaymentSummary();
            }
        } else if (accountType == AccountType.PERSONAL) {
            // Personal bookings never carry an account. This also drops an account that onCreate
            // preselected for a single-account setup.
            selectedAccount = null;
            secondChoicePayment.setVisibility(View.GONE);
            thirdChoicePayment.setVisibility(View.VISIBLE);
            updatePaymentSummary();
        }

        // Confirm needs a method, plus either a corporate booking with an account or a personal
        // booking. Example: corporate, account chosen, method still null, so the button stays
        // hidden.
        if (((selectedAccount != null && accountType == AccountType.CORPORATE) ||
                (selectedAccount == null && accountType == AccountType.PERSONAL)) &&
                selectedPaymentMethod != null) {
            // The runnable reads registerMode and selectedPaymentMethod when it runs 200 ms later,
            // not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setVisibility(View.VISIBLE);
                    // In register mode a card choice leads to the card form; every other case
                    // books directly.
                    if (registerMode && (selectedPaymentMethod == PaymentMethod.CARD)) {
                        confirmButton.setText(R.string.card_add);
                        confirmButton.setOnClickListener(addCardListener);
                    } else {
                        confirmButton.setText(R.string.payment_confirm_and_book);
                        confirmButton.setOnClickListener(confirmBookingListener);
                    }
                }
            }, 200);
        } else {
            confirmButton.setVisibility(View.GONE);
        }


    }

    /**
     * Shows a short message, reusing the existing toast when there is one.
     */
    public void showToast(int stringId) {
        if (toast == null) {
            toast = Toast.makeText(this,stringId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringId);
        }
        toast.show();
    }

    /**
     * Code 1 leaves register mode and returns to the payment choices, so refreshView relabels
     * confirm for booking. Code 2 shows a centred failure alert. Other codes are ignored.
     */
    @Override
    public void onEvent(int code, Object arg) {
        switch (code) {
            case 1:
                registerMode = false;
                showPaymentSection();
                refreshView();
                break;
            case 2:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("The registration failed")
                        .setPositiveButton(android.R.string.yes, null)
                        .show();
                // The message view can be looked up because show() has already built the dialog's
                // layout.
                TextView tv = (TextView)alertDialog.findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER);
                alertDialog.show();
                break;
        }
    }

    /**
     * Sends the card form through gatewayRegistrar once the terms toggle is on, with a progress
     * dialog shown meanwhile.
     */
    public void submitRegistration()
    {
        if(!termsCheckBox.isChecked()){
            showToast(R.string.must_agree_to_the_license_agreement);
            return;
        }

        // Indeterminate progress dialog with an empty title; the four-argument form is not
        // cancellable, so it stays until a callback closes it.
        final ProgressDialog dialog = ProgressDialog.show(PaymentMethodActivity.this, "", getResources().getString(R.string.Submitting_ppp), true);
        // Disabled to block repeated submits; only onFailure enables it again.
        submitButton.setEnabled(false);

        gatewayRegistrar.register(cardRegistrationForm, new CardPayCallback() {

            @Override
            public void onComplete() {
                if (dialog.isShowing()) {
                    dialog.hide();
                    dialog.cancel();
                }
            }

            @Override
            public void onFailure() {
                if (dialog.isShowing()) {
                    dialog.hide();
                    dialog.cancel();
                }
                submitButton.setEnabled(true);
                showToast(R.string.Failed);
            }
        });
    }

    /**
     * Clears the error on every card field, swaps the payment section for the card form and shakes
     * the form.
     */
    public void showCardFormErrors()
    {
        cardRegistrationForm.cardholderNameField.setError(null);
        cardRegistrationForm.cardNumberField.setError(null);
        cardRegistrationForm.expiryDateField.setError(null);
        cardRegistrationForm.securityCodeField.setError(null);

        // The ID field exists only for processors where requiresIdCard is true, so it may be null.
        if(cardRegistrationForm.idNumberField != null){
            cardRegistrationForm.idNumberField.setError(null);
        }

        paymentMethodSection.setVisibility(View.GONE);
        cardRegisterSection.setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        cardRegisterSection.startAnimation(shake);
    }

    /**
     * Swaps the card form back out for the payment choices; it does not change any selection.
     */
    public void showPaymentSection()
    {
        cardRegisterSection.setVisibility(View.GONE);
        paymentMethodSection.setVisibility(View.VISIBLE);
    }

    /**
     * Installed as the confirm listener in register mode when card is chosen.
     */
    public View.OnClickListener addCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCardFormErrors();
        }
    };

    /**
     * Validates the required reference fields for corporate bookings, then saves the choice and
     * closes the screen.
     */
    public View.OnClickListener confirmBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Required reference fields must be filled in before confirming
            boolean error = false;

            // Personal bookings have no account and skip validation.
            if (selectedAccount != null) {
                DateSelection date = app.getRoutePlanner().getRouteData();
                DriverInfo info = selectedAccount;
                PaymentFlags flags = PaymentFlags.create();

                // A field passes when it has text or its flag is off. Example: billFlag true and
                // cost code empty gives an error; billFlag false and cost code empty stores an
                // empty note.
                if (0 != costCodeEditText.length() || !flags.billFlag) {
                    date.note = costCodeEditText.getText().toString();
                    costCodeEditText.setError(null);
                } else {
                    costCodeEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                    costCodeEditText.requestFocus();
                    error = true;
                }

                if (0 != projectEditText.length() || !flags.cardFlag) {
                    date.hint = projectEditText.getText().toString();
                    projectEditText.setError(null);
                } else {
                    projectEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                    // Each failing field requests focus in turn, so focus ends on the last failing
                    // field checked: reference, then project, then cost code.
                    projectEditText.requestFocus();
                    error = true;
                }

                if (0 != referenceEditText.length() || !flags.cashFlag) {
                    date.label = referenceEditText.getText().toString();
                    referenceEditText.setError(null);
                } else {
                    referenceEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                    referenceEditText.requestFocus();
                    error = true;
                }

                // Fields that passed have already been written to the route data even when this
                // returns.
                if (error) {
                    return;
                }
            }

            // Stores the choice in the manager; onCreate reads it back next time through
            // getSelectedMethod and getSelectedOption.
            paymentMethodManager.selectPaymentMethod(selectedAccount, selectedPaymentMethod);
            finish();
        }
    };

    /**
     * Sets up state and views in an order that refreshView relies on: the selection fields must be
     * settled before the final refreshView call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (CyriDorAppBase)getApplicationContext();
        paymentMethodManager = app.getPaymentMethodManager();

        // Zero duration with fill-after makes the alpha change instant and keeps it after the
        // animation ends.
        fadeOutAnimation.setDuration(0);
        fadeOutAnimation.setFillAfter(true);

        fadeInAnimation.setDuration(0);
        fadeInAnimation.setFillAfter(true);

        cardPayManager = app.getCardPayManager();

        /*  Check for registration mode and pre-select processor */
        registerMode = getIntent().getBooleanExtra("register", false);
        // Missing extras give -1 for company and payment index and 0 for processor.
        companyId = getIntent().getIntExtra("cid", -1);
        paymentIndex = getIntent().getIntExtra("pidx", -1);
        processorId = getIntent().getIntExtra("processor", 0);
        // The registrar receives the card form object now; its fields are filled in further down,
        // before any submit can happen.
        gatewayRegistrar = new GatewayRegistrar(processorId, companyId, paymentIndex, this.cardPayManager, this);

        setContentView(R.layout.activity_payment_method);

        // Now find all the sections and buttons
        paymentMethodSection = (LinearLayout) findViewById(R.id.paymentMethodSection);
        firstChoicePayment = (LinearLayout) findViewById(R.id.firstChoicePayment);
        firstChoiceTitle = (TextView) findViewById(R.id.firstChoicePaymentTitle);
        individualBookingButton = (Button) findViewById(R.id.individualBookingButton);
        corporateBookingButton = (Button) findViewById(R.id.corporateBookingButton);
        individualBookingButton.setOnClickListener(accountTypeClickListener);
        corporateBookingButton.setOnClickListener(accountTypeClickListener);

        secondChoicePayment = (LinearLayout) findViewById(R.id.secondChoicePayment);
        secondChoiceTitle = (TextView) findViewById(R.id.secondChoicePaymentTitle);
        secondChoiceAccountTitle = (TextView) findViewById(R.id.secondChoicePaymentAccountTitle);

        referenceSection = (LinearLayout) findViewById(R.id.activity_payment_method_reference_linear_layout);
        projectSection = (LinearLayout) findViewById(R.id.activity_payment_method_project_linear_layout);
        costCodeSection = (LinearLayout) findViewById(R.id.activity_payment_method_cost_code_linear_layout);

        referenceEditText = (EditText) findViewById(R.id.activity_payment_method_reference_edit_text);
        projectEditText = (EditText) findViewById(R.id.activity_payment_method_project_exit_text);
        costCodeEditText = (EditText) findViewById(R.id.activity_payment_method_cost_code_exit_text);

        // Accounts
        accountsListView = (ListView) findViewById(R.id.validAccountsListView);
        accountAdapter = new AccountListAdapter(this);
        accountsListView.setOnItemClickListener(accountClickListener);
        accountsListView.setAdapter(accountAdapter);
        // Fills the list with the accounts the manager currently reports.
        accountAdapter.setAccounts(app.getPaymentMethodManager().getAccounts());
        // On press, ancestors are asked not to take over the gesture so the list can scroll inside
        // them; on release that request is withdrawn.
        accountsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Passes the event on so the list still scrolls and handles clicks; returning true
                // consumes it.
                view.onTouchEvent(event);
                return true;
            }
        });

        thirdChoicePayment = (LinearLayout) findViewById(R.id.thirdChoicePayment);
        thirdChoiceTitle = (TextView) findViewById(R.id.thirdChoicePaymentTitle);
        thirdChoiceMethodTitle = (TextView) findViewById(R.id.thirdChoicePaymentMethodTitle);

        cashButtonFrame = (FrameLayout) findViewById(R.id.cashBookingButtonFrameLayout);
        cashButton = (Button) findViewById(R.id.cashBookingButton);
        cardButtonFrame = (FrameLayout) findViewById(R.id.cardBookingButtonFrameLayout);
        cardButton = (Button) findViewById(R.id.cardBookingButton);
        billButtonFrame = (FrameLayout) findViewById(R.id.billBookingButtonFrameLayout);
        billButton = (Button) findViewById(R.id.billBookingButton);
        cashIcon = (TextAwesome) findViewById(R.id.cashBookingButtonIcon);
        cardIcon = (TextAwesome) findViewById(R.id.cardBookingButtonIcon);
        billIcon = (TextAwesome) findViewById(R.id.billBookingButtonIcon);

        cashButton.setOnClickListener(paymentMethodClickListener);
        cardButton.setOnClickListener(paymentMethodClickListener);
        billButton.setOnClickListener(paymentMethodClickListener);

        /* Register UI elements */
        confirmButton = (Button) findViewById(R.id.confirmPaymentMethodButton);
        cardRegisterSection = (LinearLayout) findViewById(R.id.cardRegisterSection);
        cardRegistrationForm.cardNumberField = (EditText) findViewById(R.id.cardnumberEditText);
        cardRegistrationForm.cardholderNameField = (EditText) findViewById(R.id.cardholderEditText);
        cardRegistrationForm.expiryDateField = (EditText) findViewById(R.id.expdateEditText);
        cardRegistrationForm.securityCodeField = (EditText) findViewById(R.id.cvvEditText);
        // Container of the ID card fields; its visibility depends on the processor.
        LinearLayout idView = (LinearLayout) findViewById(R.id.idCardLinearLayout);

        app.getCardPayManager();
        // Only processors that require an ID card get the type spinner and number field; for
        // others the form's ID members stay null.
        if(CardPayManager.requiresIdCard(processorId) ){
            Spinner idTypeSpinner = (Spinner) findViewById(R.id.idCardTypeSpinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.id_cards_array, R.layout.spinner_item_id_card);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_id_card);
            idTypeSpinner.setAdapter(adapter);
            cardRegistrationForm.idTypeSpinner = idTypeSpinner;
            cardRegistrationForm.idNumberField = (EditText) findViewById(R.id.idCardEditText);
            idView.setVisibility(View.VISIBLE);
        } else {
            /* Hide the ID fields for other processors */
            idView.setVisibility(View.GONE);
        }

        // Formatters reshape card number and expiry input as the user types.
        cardRegistrationForm.cardNumberField.addTextChangedListener(new CardNumberFormatter());
        cardRegistrationForm.expiryDateField.addTextChangedListener(new ExpiryDateFormatter());
        termsCheckBox = (ToggleButton) findViewById(R.id.paymentTermsCheckBox);
        licenseTextView = (TextView) findViewById(R.id.paymentLicenseTextView);
        licenseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with French as the default language, the URL ends in "?lang=fr".
                String url = getResources().getString(R.string.cyridor_url) + getResources().getString(R.string.passenger_license_path) + "?lang=" + Locale.getDefault().getLanguage();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        cancelButton = (Button) findViewById(R.id.cancelButton);
        submitButton = (Button) findViewById(R.id.submitButton);
        cancelButton.setOnClickListener(cancelListener);
        submitButton.setOnClickListener(submitListener);

        // Reset the current selection
        accountType = null;
        selectedAccount = null;
        selectedPaymentMethod = null;

        /*
            Pick the right account section(s) to show and
            load the accounts section.
         */
        boolean cashAllowed = paymentMethodManager.isCashAllowed();
        boolean hasAccounts = paymentMethodManager.hasAccounts();
        // Both cash and accounts: the user picks the type. Only accounts: corporate. Only cash:
        // personal. Neither: the type stays null and only the empty state shows.
        if (cashAllowed && hasAccounts) {
            firstChoicePayment.setVisibility(View.VISIBLE);
        } else if (hasAccounts) {
            accountType = AccountType.CORPORATE;
        } else if(cashAllowed) {
            accountType = AccountType.PERSONAL;
        }

        /*
            Setup the account title and listing.
         */
        if (paymentMethodManager.hasMultipleAccounts()) {
            secondChoiceTitle.setText(getString(R.string.payment_choose_an_account).toUpperCase(Locale.US));
            secondChoiceAccountTitle.setVisibility(View.GONE);
            accountsListView.setVisibility(View.VISIBLE);
        } else {
            // Single account or none: the name is shown instead of a list, and that account is
            // preselected.
            secondChoiceTitle.setText(getString(R.string.payment_account).toUpperCase(Locale.US));
            accountsListView.setVisibility(View.GONE);
            DriverInfo account = paymentMethodManager.getFirstAccount();
            if (account != null) {
                secondChoiceAccountTitle.setVisibility(View.VISIBLE);
                if (account.companyName != null) {
                    secondChoiceAccountTitle.setText(account.companyName.toUpperCase(Locale.US));
                } else {
                    // Falls back to the numeric id when the account has no company name.
                    secondChoiceAccountTitle.setText(String.valueOf(account.id));
                }

                selectedAccount = account;
            }
        }

        PaymentMethod paymentMethod = paymentMethodManager.getSelectedMethod();
        PaymentOption paymentOption = paymentMethodManager.getSelectedOption();

        // A saved option and method override the defaults above. An option with an account means
        // corporate with that account; otherwise the booking is personal.
        if (paymentOption != null && paymentMethod != null) {
            if (paymentOption.hasAccount()) {
                accountType = AccountType.CORPORATE;
                selectedAccount = paymentOption.getAccount();
            } else {
                accountType = AccountType.PERSONAL;
            }

            selectedPaymentMethod = paymentMethod;
        }

        /*
            Display out payment information.
         */
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listener registration matches onStop, so onEvent only fires while the activity is
        // started.
        app.getCardPayManager().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removed here so events stop reaching the activity once it is no longer started.
        app.getCardPayManager().removeListener(this);
    }

    /**
     * The button tag "0" means personal and "1" means corporate; the tag is parsed as an integer.
     */
    private View.OnClickListener accountTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountType type = null;

            switch (Integer.parseInt((String) v.getTag())) {
                case 0:
                    v.setSelected(true);
                    type = AccountType.PERSONAL;
                    selectedAccount = null;
                    break;
                case 1:
                    v.setSelected(true);
                    type = AccountType.CORPORATE;
                    // A single account is chosen automatically. With multiple accounts, switching
                    // from another type clears the account so the user must pick one, while
                    // staying corporate keeps the current one.
                    if (!paymentMethodManager.hasMultipleAccounts()) {
                        selectedAccount = paymentMethodManager.getFirstAccount();
                    } else if (accountType != AccountType.CORPORATE) {
                        selectedAccount = null;
                    }
                    break;
            }

            // Clicking the current type changes nothing else. A new type clears the method,
            // because the available methods depend on the account.
            if (type != null && type != accountType) {
                selectedPaymentMethod = null;
                accountType = type;
                refreshView();
            }
        }
    };

    private AdapterView.OnItemClickListener accountClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DriverInfo account = accountAdapter.getAccount(position);
            // Compares references; picking the same account again leaves the method intact.
            if (selectedAccount != account) {
                // Always clear previously selected method when selecting new account
                selectedPaymentMethod = null;
                selectedAccount = account;
                refreshView();
            }
        }
    };

    /**
     * The button tags "0", "1" and "2" map to cash, card and bill.
     */
    private View.OnClickListener paymentMethodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentMethod method = null;
            switch (Integer.parseInt((String) v.getTag())) {
                case 0:
                    v.setSelected(true);
                    method = PaymentMethod.CASH;
                    break;
                case 1:
                    v.setSelected(true);
                    method = PaymentMethod.CARD;
                    break;
                case 2:
                    v.setSelected(true);
                    method = PaymentMethod.BILL;
                    break;
            }

            // Reselecting the current method skips the refresh.
            if (method != null && method != selectedPaymentMethod) {
                selectedPaymentMethod = method;
                refreshView();
            }
        }
    };
}
