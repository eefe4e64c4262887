/*
 * Shows a spinning status while a card payment is processed and asks the card-pay manager for
 * fresh state about once a second. Polling starts in onResume and stops in onPause, in onDestroy,
 * or when a state event for this job reports a finished status. The host activity listens to the
 * same events and swaps this fragment out, so this fragment only animates and stops its loop.
 */
package com.cyridor.app.cardpay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayState;

public class CardPayProcessingFragment extends Fragment implements CardPayListener {

    CyriDorAppBase app;
    /**
     * Read from the activity's launch extras in onActivityCreated; 0 until then.
     */
    long jobId = 0;

    private TextView statusView;
    private TextAwesome iconView;

    /**
     * Bound to the looper of the thread that constructs the fragment, so each poll runs on that
     * thread.
     */
    Handler handler = new Handler();
    // Refetches about once a second until the payment leaves processing
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            app.getCardPayManager().fetchPaymentState(jobId);
            // Re-posting itself keeps the loop going; each removeCallbacks(pollRunnable) ends it.
            handler.postDelayed(this, 999);
        }
    };

    @Override
    public final void onEvent(int event, Object arg) {
        switch (event) {
            case 12:
                if (arg instanceof Long) {
                    long jobId = (long) ((Long) arg);
                    if (jobId == this.jobId) {

                        CardPayState payment = app.getCardPayManager().getState(this.jobId);
                        if (payment != null) {
                            // Any status numerically at or above STATUS_AUTHORIZED counts as
                            // finished; every branch below removes the same callback, ending the
                            // poll.
                            if (payment.status >= CardPayState.STATUS_AUTHORIZED) {
                                switch (payment.status) {
                                    case CardPayState.STATUS_AUTHORIZED:
                                        handler.removeCallbacks(pollRunnable);
                                        break;
                                    default:
                                        handler.removeCallbacks(pollRunnable);
                                        break;
                                }
                                handler.removeCallbacks(pollRunnable);
                            } else {
                                // A pending status turns the icon once about its centre over 500
                                // ms on each state event, so the icon moves once per poll reply.
                                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(500);
                                iconView.startAnimation(rotate);
                                statusView.setText(getResources().getString(R.string.payment_previous_payments_processing));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate( R.layout.activity_track_card_payment, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering and stopping the poll together keep a paused fragment from fetching or
        // touching its views.
        app.getCardPayManager().removeListener(this);
        handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.getCardPayManager().addListener(this);
        // Removing first prevents a second loop if a callback is still queued; run() then fetches
        // at once and schedules the next poll.
        handler.removeCallbacks(pollRunnable);
        pollRunnable.run();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app is set here, after onCreateView and before the first onResume, which polls through
        // it.
        app = (CyriDorAppBase) getActivity().getApplicationContext();

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            jobId = bundle.getLong("job_id");
        }

        statusView = (TextView) getView().findViewById(R.id.card_payment_status);
        iconView = (TextAwesome) getView().findViewById(R.id.card_payment_icon);

    }

}
