/*
 * Hosts the card-payment flow for one job and keeps one fragment in R.id.container that matches
 * the session and the payment state. onCreate reads the job and user ids from the launch extras,
 * registers for session and card-pay events, and calls refreshFragment. Login events arrive
 * through onEvent2 and payment-state updates through onEvent, and both paths end in
 * refreshFragment. The screen is login unless the session belongs to the expected user; otherwise
 * the payment status picks the request, processing, receipt or failure screen, and the request
 * screen's payment is finished from onActivityResult.
 */
package com.cyridor.app.cardpay.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.cardpay.fragment.CardPayProcessingFragment;
import com.cyridor.app.cardpay.fragment.PaymentFailedFragment;
import com.cyridor.app.cardpay.fragment.PaymentLoginFragment;
import com.cyridor.app.cardpay.fragment.PaymentReceiptFragment;
import com.cyridor.app.cardpay.fragment.PaymentRequestFragment;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayState;

public class CardPayActivity extends FragmentActivity implements SessionListener, CardPayListener {
    /**
     * The fragment last committed to the container; refreshFragment checks its type so a screen is
     * never replaced by a new copy of itself.
     */
    Fragment currentFragment = null;
    CyriDorAppBase app;
    /**
     * Taken from the launch extras in onCreate; both stay 0 when the activity starts without
     * extras.
     */
    private long jobId, userId;
    private String userEmail;
    private ProgressDialog signingDialog;
    private AlertDialog errorDialog;

    /**
     * Puts the extras that onCreate and the fragments read; FLAG_ACTIVITY_NEW_TASK lets a caller
     * holding a non-activity Context start it.
     */
    public static Intent createIntent(Context context, long job_id, long user_id, boolean receipt_confirmation) {
        Intent intent = new Intent(context, CardPayActivity.class);
        intent.putExtra("job_id", job_id);
        intent.putExtra("user_id", user_id);
        intent.putExtra("receipt_confirmation", receipt_confirmation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void refreshFragment() {
        Fragment newFragment = null;

        // Login is shown unless the session is logged in and the profile id equals the user id
        // from the intent, so a session for a different user also lands on login.
        if ((app.getSession().isLoggedIn()) && app.getSession().getProfile().id == userId) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {

                long jobId = bundle.getLong("job_id");
                // With no cached state a fetch is requested, payment below is null and no fragment
                // changes; the screen updates when a later onEvent for this job calls back here.
                if (app.getCardPayManager().getState(jobId) == null) {
                    app.getCardPayManager().fetchPaymentState(jobId);
                }
            }

            CardPayState payment = app.getCardPayManager().getState(this.jobId);
            if (payment != null) {
                // A new fragment is built only when the screen type changes, so repeated events
                // for the same stage leave the current fragment and its views alone.
                switch (payment.status) {
                    case CardPayState.STATUS_NOT_SET:
                    case CardPayState.STATUS_INITIAL:
                    case CardPayState.STATUS_REQUESTED:
                        if (!(currentFragment instanceof PaymentRequestFragment)) {
                            newFragment = new PaymentRequestFragment();
                        }
                        break;
                    case CardPayState.STATUS_CLIENT_APPROVED:
                    case CardPayState.STATUS_TRANSACTION_INITIATED:
                        if (!(currentFragment instanceof CardPayProcessingFragment)) {
                            newFragment = new CardPayProcessingFragment();
                        }
                        break;
                    case CardPayState.STATUS_AUTHORIZED:
                        if (!(currentFragment instanceof PaymentReceiptFragment)) {
                            // Moving to the receipt or failure screen cancels any notification
                            // with id 1.
                            NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            m.cancel(1);
                            newFragment = new PaymentReceiptFragment();
                        }
                        break;

                    // Every status not listed above, such as a cancel or error status, goes to the
                    // failure screen.
                    default:
                        if (!(currentFragment instanceof PaymentFailedFragment)) {
                            NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            m.cancel(1);
                            newFragment = new PaymentFailedFragment();
                        }
                        break;
                }
            }
        } else {
            if (!(currentFragment instanceof PaymentLoginFragment)) {
                newFragment = new PaymentLoginFragment();
            }
        }


        // newFragment stays null when the right screen is already showing or the payment state is
        // not yet known.
        if (newFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
            currentFragment = newFragment;
        }

    }

    @Override
    public final void onEvent2(int event, Object arg) {
        boolean dismissSign = true;

        switch (event) {
            case LOGIN:
                dismissSign = false;

                // Cancelling this dialog, for example with back, aborts the login through the
                // session.
                signingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Signing_in_ppp), true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                app.getSession().cancelLogin();
                            }
                        });
                break;
            case LOGGED_IN:
                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null) {

                    long jobId = bundle.getLong("job_id");
                    // Request and state are both fetched right after login; refreshFragment below
                    // may still find no state and then waits for the state event.
                    app.getCardPayManager().fetchPaymentRequest(jobId);
                    app.getCardPayManager().fetchPaymentState(jobId);
                }

                refreshFragment();
                break;
            case LOGIN_FAILED:
                if ((arg != null) && (arg instanceof Integer)) {
                    int code = Integer.valueOf(((Integer) arg).intValue());
                    // Any earlier error dialog is dismissed first so at most one is showing.
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                    // The mask clears the low 16 bits and the top four, so codes that differ only
                    // there get the same message; a masked value of 65536 opens the non-cancelable
                    // dialog, and an unmatched value is logged and toasted.
                    switch (code & 0xFFF0000) {
                        case 196608:
                            Toast.makeText(this, R.string.error_wrong_password, Toast.LENGTH_SHORT).show();
                            break;
                        case 65536:
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.new_version_required).setCancelable(false)
                                    .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            errorDialog = builder.create();
                            break;
                        default:
                            Log.d("login failed", "code: " + code);
                            Toast.makeText(this, R.string.error_wrong_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Only the 65536 branch builds a dialog; the toast branches leave errorDialog
                    // null after the dismissal above.
                    if (errorDialog != null) {
                        errorDialog.show();
                    }

                }
                break;
            default:
                dismissSign = false;
                break;
        }

        if (dismissSign) {
            if ((signingDialog != null) && (signingDialog.isShowing())) {
                signingDialog.dismiss();
            }
        }
    }

    @Override
    public final void onEvent(int event, Object arg) {
        switch (event) {
            // Event 12 carries a job id as a Long; updates for other jobs are ignored.
            case 12:
                if (arg instanceof Long) {
                    long jobId = (Long) arg;
                    if (this.jobId == jobId) {
                        refreshFragment();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 with RESULT_OK passes the returned csc and secret to the request
        // fragment; a result that arrives after the screen has changed is dropped.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                if (currentFragment instanceof PaymentRequestFragment) {
                    String csc = data.getStringExtra("csc");
                    String secret = data.getStringExtra("secret");

                    ((PaymentRequestFragment) currentFragment).sendPayment(csc, secret);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object holds the session and the card-pay manager that the fragments
        // also use.
        app = (CyriDorAppBase) getApplicationContext();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            jobId = bundle.getLong("job_id");
            userId = bundle.getLong("user_id");
            userEmail = bundle.getString("user_email");
        }

        setContentView(R.layout.activity_cardpay);
        // Both listeners are added before the first refreshFragment so events from the fetch it
        // may start reach this activity; onDestroy removes them.
        app.getCardPayManager().addListener(this);
        app.getSession().addListener(this);
        refreshFragment();
    }

    @Override
    public void onDestroy() {

        app.getSession().removeListener(this);
        app.getCardPayManager().removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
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


}
