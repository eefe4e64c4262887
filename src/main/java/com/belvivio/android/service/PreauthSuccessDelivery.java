/*
 * Runnable chosen when PreauthorizationTask finished without an error and with a non-null
 * collection; it keeps the task and the callback, and run reads the task's preauthorizations when
 * it executes. An empty collection still leads here.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PreauthorizationCallback;
import com.belvivio.android.api.Preauthorization;

import java.util.Collection;

final class PreauthSuccessDelivery implements Runnable {
    private PreauthorizationTask owner;
    private PreauthorizationCallback callback;

    PreauthSuccessDelivery(final PreauthorizationTask owner, final PreauthorizationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PreauthorizationCallback callback2 = callback;
        Collection<Preauthorization> list = owner.preauthorizations;
    }
}
