/*
 * Receives Google Cloud Messaging intents on the IntentService worker thread and acts on two
 * card-payment actions named by the message's "action" extra. A payment request is saved to the
 * "Notification" shared preferences and read back as numbers. For a logged-in session it then
 * refreshes the job's payment request and state. Finally it posts a notification that opens
 * CardPayActivity. A state update only asks the card-pay manager to refresh that job's payment
 * state. Send-error and deleted messages, and any other action, produce no effect.
 */
package com.cyridor.app.payment.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.api.request.CardPayEndpoint;
import com.cyridor.devicetracker.api.request.CardPayAction;

/**
 * Handles gcm messages received by this application.
 * For an incoming cardpay request it shows a notification that opens {@link CardPayActivity};
 * state updates are recorded in the history.
 */
@SuppressLint("NewApi")
public class GcmMessageHandler extends IntentService implements CardPayEndpoint {
    /**
     * Action string of the most recent data message; only the message branch writes it.
     */
    String lastAction;
    /**
     * Application object cast in onCreate; it supplies shared preferences, the session and the
     * card-pay manager used below.
     */
    CyriDorAppBase app;

    /**
     * IntentService uses this name for its worker thread.
     */
    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so it is set before any intent is handled; an application
        // class not extending CyriDorAppBase would throw ClassCastException here.
        this.app = (CyriDorAppBase) this.getApplication();
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Ensure initialization
        CardPayAction.buildLookup();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // get Google's message type for the message
        String messageType = gcm.getMessageType(intent);

        // Send-error and deleted messages reach these branches but do nothing.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            lastAction = extras.getString("action");

            // Actions other than the two cases below leave the switch with no effect.
            switch (CardPayAction.fromPath(lastAction)) {
                case CARDPAY_REQUEST :
                    // Create a new notification Builder
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.pin_cab_marker)
                    .setContentTitle(getString(R.string.brand_appname)).setAutoCancel(true);
                    // set the default notification sound
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    // Missing extras are stored with defaults: "0" for job_id, user_id and ts, and
                    // an empty string for email and status. commit returns only after the values
                    // are written.
                    SharedPreferences pref = app.getSharedPreferences(
                            "Notification" , Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("action", lastAction);
                    edit.putString("job_id", extras.getString("job_id", "0"));
                    edit.putString("user_id", extras.getString("user_id", "0"));
                    edit.putString("user_email", extras.getString("user_email", ""));
                    edit.putString("status", extras.getString("status", ""));
                    edit.putString("ts", extras.getString("ts", "0"));
                    edit.commit();

                    mBuilder.setOnlyAlertOnce(true);
                    mBuilder.setContentText(getResources().getString(R.string.incoming_payment_request));
                    // The stored strings are read back and parsed, so a missing job_id gives jobId
                    // 0. A non-numeric value makes parseLong throw NumberFormatException.
                    pref = app.getSharedPreferences(
                            "Notification" , Context.MODE_PRIVATE);
                    // get the necessary stuff from the params
                    final long jobId = Long.parseLong(pref.getString("job_id", "0"));
                    final long userId = Long.parseLong(pref.getString("user_id", "0"));
                    final long ts = Long.parseLong(pref.getString("ts", "0"));
                    // get user email
                    final String userEmail = pref.getString("user_email", "");
                    // only record the history when user is logged in
                    if (this.app.getSession().isLoggedIn()) {
                        this.app.getCardPayManager().requestPaymentRequestIfStale(jobId, ts);
                        this.app.getCardPayManager().requestPaymentStateIfStale(jobId, ts);
                    }
                    // Assign card pay activity as the intent
                    final Intent actIntent = CardPayActivity.createIntent(this, jobId, userId, true);
                    // put necessary extras in the intent
                    actIntent.putExtra("user_email", userEmail);
                    // wrap the intent in a pending intent
                    PendingIntent actPendingIntent = PendingIntent.getActivity(
                            getApplicationContext(), 0, actIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Set the notification intents
                    mBuilder.setContentIntent(actPendingIntent);
                    // The same PendingIntent fires on tap and on dismissal. FLAG_CANCEL_CURRENT
                    // with request code 0 cancels any earlier matching PendingIntent, so the
                    // notification carries this message's job, user and email.
                    mBuilder.setDeleteIntent(actPendingIntent);
                    // Create the notification manager
                    NotificationManager mnm = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // With the fixed id 1, at most one payment-request notification is shown; the
                    // previous one is removed before the new one is posted.
                    mnm.cancel(1);
                    // Show the notification
                    mnm.notify(1, mBuilder.build());
                    // This wakeful-intent completion is reached only from the payment-request
                    // case.
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    break;
                case CARDPAY_STATE_UPDATE :
                    // State updates read job_id and ts straight from the extras, defaulting to 0.
                    // They skip the login check and show no notification.
                    long job = Long.parseLong(extras.getString("job_id" , "0"));
                    long tstamp = Long.parseLong(extras.getString("ts", "0"));
                    this.app.getCardPayManager().requestPaymentStateIfStale(job, tstamp);
                    break;
            }
        }
    }

}
