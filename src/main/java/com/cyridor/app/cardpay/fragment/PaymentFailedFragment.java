/*
 * Shows why a card payment failed and lets the user close the payment flow. onActivityCreated
 * reads the job id, finds the text and button in the activity's view tree and fills the text.
 * onResume fills it again from the card-pay manager's cached state, so a status that changed while
 * paused is shown.
 */
package com.cyridor.app.cardpay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayState;

public final class PaymentFailedFragment extends Fragment {


    private TextView failureText;
    private Button dismissButton;

    private CyriDorAppBase app;
    long jobId = 0;

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An exception anywhere in this setup is caught here and nothing further is done.
        if (getActivity() != null) {
            try {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    jobId = bundle.getLong("job_id");
                }

                // Looked up through the activity, which finds them because this fragment's
                // inflated view is attached by now.
                failureText = (TextView) getActivity().findViewById(R.id.paymentFailedInfoTextView);
                dismissButton = (Button) getActivity().findViewById(R.id.dismissButton);


                dismissButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing the host activity closes the whole payment flow, not just this
                        // fragment.
                        getActivity().finish();
                    }
                });

                showFailureReason();

            } catch (final Exception localException) {
            }
        }
    }

    /**
     * With no cached state the text is left unchanged; three statuses add a reason, e.g.
     * STATUS_DRIVER_CANCEL gives payment_failed, a newline, then payment_failed_reason and
     * payment_failed_driver_cancel joined by a space.
     */
    private void showFailureReason() {
        CardPayState payment = app.getCardPayManager().getState(jobId);
        if (payment == null) {
            return;
        }
        switch (payment.status) {
            case CardPayState.STATUS_CLIENT_CANCEL:
                failureText.setText(getResources().getString(R.string.payment_failed) + "\n" + getResources().getString(R.string.payment_failed_reason) + " " + getResources().getString(R.string.payment_failed_client_cancel));
                break;
            case CardPayState.STATUS_DRIVER_CANCEL:
                failureText.setText(getResources().getString(R.string.payment_failed) + "\n" + getResources().getString(R.string.payment_failed_reason) + " " + getResources().getString(R.string.payment_failed_driver_cancel));
                break;
            case CardPayState.STATUS_INTERNAL_ERROR:
                failureText.setText(getResources().getString(R.string.payment_failed) + "\n" + getResources().getString(R.string.payment_failed_reason) + " " + getResources().getString(R.string.payment_failed_internal_error));
                break;
            default:
                // Any other status shows only the generic failure line.
                failureText.setText(getResources().getString(R.string.payment_failed));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app is set here because onActivityCreated, which runs afterwards, reads state through
        // it.
        app = (CyriDorAppBase) getActivity().getApplication();
        return (View) inflater.inflate(R.layout.fragment_payment_failed, null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        showFailureReason();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

}
