/*
 * Shows the receipt of an authorized card payment for the job in the launch extras and lets the
 * user close the flow. onCreateView takes the card-pay manager; onActivityCreated finds the views,
 * reveals the confirmation view when receipt_confirmation is true, requests the receipt if none is
 * cached and draws what is cached. From onStart to onStop the fragment listens to the manager and
 * redraws on event 13, and onResume redraws too, so a receipt that arrives after setup still
 * appears.
 */
package com.cyridor.app.cardpay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.timing.SecondsFormat;
import com.cyridor.timing.TimeFormat;

/**
 * DefaultLocale is suppressed for the toUpperCase call on the card brand, which uses the device
 * locale.
 */
@SuppressLint({"DefaultLocale"}) public final class PaymentReceiptFragment extends Fragment implements CardPayListener {

    // Set from the launch extras in onActivityCreated, before the listener or a resume can trigger
    // a redraw.
    long jobId = 0;

    private Button dismissButton;
    private TextView topInfoView, companyView, pickUpTimeView, pickUpView, dropOffView, referenceView, amountView, tipView, totalView, tokenView;
    private View confirmationView;

    private CyriDorAppBase app;
    private CardPayManager manager;

    @Override
    public final void onEvent(int event, Object arg) {
        switch (event) {

            // Event 13 redraws whatever job it concerns; showReceipt only ever reads this
            // fragment's job from the cache.
            case 13:
                showReceipt();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            try {
                // Found through the activity's view tree, which holds this fragment's inflated
                // layout by now.
                confirmationView = getActivity().findViewById(R.id.receiptConfirmationView);
                topInfoView = (TextView)getActivity().findViewById(R.id.topInfoTextView);
                companyView = (TextView)getActivity().findViewById(R.id.companyTextView);
                pickUpTimeView = (TextView) getActivity().findViewById(R.id.sourceTimeTextView);
                pickUpView = (TextView) getActivity().findViewById(R.id.sourceTextView);
                dropOffView = (TextView) getActivity().findViewById(R.id.destinationTextView);
                referenceView = (TextView) getActivity().findViewById(R.id.referenceTextView);
                amountView = (TextView) getActivity().findViewById(R.id.amountTextView);
                tipView = (TextView) getActivity().findViewById(R.id.tipTextView);
                totalView = (TextView) getActivity().findViewById(R.id.totalAmountTextView);
                tokenView = (TextView) getActivity().findViewById(R.id.paymentTokenTextView);
                dismissButton = (Button) getActivity().findViewById(R.id.dismissButton);


                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });

                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    jobId = bundle.getLong("job_id");
                    // The flag defaults to false, leaving the confirmation view as inflated.
                    boolean receiptConfirmation = bundle.getBoolean("receipt_confirmation",false);
                    if(receiptConfirmation){
                        confirmationView.setVisibility(View.VISIBLE);
                    }
                }

                // Fetches only on a cache miss; the result is drawn when event 13 or the next
                // resume calls showReceipt.
                if (manager.getReceipt(jobId) == null) {
                    manager.fetchPaymentReceipt(jobId);
                }

                showReceipt();

            } catch (final Exception localException) {
                Log.e("PaymentReceiptFragment", "Failed to set up receipt screen", localException);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // manager is taken here because onActivityCreated, which runs afterwards, uses it.
        app = (CyriDorAppBase) getActivity().getApplication();
        manager = app.getCardPayManager();
        return (View) inflater.inflate(R.layout.fragment_payment_receipt, null);
    }

    private void showReceipt() {
        // A missing receipt leaves every view unchanged, so the layout's own text shows until the
        // receipt arrives.
        CardPayReceipt receipt = manager.getReceipt(jobId);

        if (receipt != null) {
            companyView.setText(receipt.company_details.name);
            pickUpTimeView.setText(TimeFormat.formatTime(receipt.trip_details.pick_up_time) + " "
                    + TimeFormat.formatDate(receipt.trip_details.pick_up_time));
            pickUpView.setText(receipt.trip_details.pick_up);
            dropOffView.setText(receipt.trip_details.drop_off);
            referenceView.setText(Long.toString(receipt.job_id));
            // Base, extra and total amounts each get the currency and a space in front and are
            // formatted with SecondsFormat.formatSeconds.
            amountView.setText(receipt.charge_details.currency + " " + SecondsFormat.formatSeconds(receipt.charge_details.base_amount));
            tipView.setText(receipt.charge_details.currency + " " + SecondsFormat.formatSeconds(receipt.charge_details.extra_amount));
            totalView.setText(receipt.charge_details.currency + " " + SecondsFormat.formatSeconds(receipt.charge_details.total_amount));
            tokenView.setText(receipt.token);
            // Built last because it copies the total text set just above; moving it earlier would
            // show the layout text or an older total.
            topInfoView.setText(getString(R.string.Your) + " " + receipt.charge_details.brand_card.toUpperCase() + " " + getString(R.string.card) + " (" + receipt.charge_details.masked_card + ") " + getString(R.string.has_been_charged_the_total_amount_of) + " " + totalView.getText().toString());
        }

    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        showReceipt();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Listening only while started keeps event-driven redraws off a stopped fragment; onStop
        // removes the same listener.
        app.getCardPayManager().addListener(this);
    }

    @Override
    public final void onStop() {
        app.getCardPayManager().removeListener(this);
        super.onStop();
    }

}
