package com.cyridor.app.payment.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives gcm messages and hands each one to {@link GcmMessageHandler}. The wake lock taken here
 * is released when the handler calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmMessageHandler.class));
    }
}
