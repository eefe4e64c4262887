/*
 * Runnable that PreauthorizationTask.createCallback returns when the task has an error; it keeps
 * the task, whose error field run reads, and the PreauthorizationCallback.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PreauthorizationCallback;

final class PreauthErrorDelivery implements Runnable {
    private PreauthorizationTask owner;
    private PreauthorizationCallback callback;

    PreauthErrorDelivery(PreauthorizationTask owner, PreauthorizationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PreauthorizationCallback callback2 = callback;
        PMError pMError = owner.error;
    }
}
