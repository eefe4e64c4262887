/*
 * Posted when an AbstractPaymentTask has recorded an error; run passes that task's error to the
 * callback's onError, reading it when run executes rather than at construction.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PaymentCallback;

final class PaymentErrorDelivery implements Runnable {
    private AbstractPaymentTask owner;
    private PaymentCallback callback;

    PaymentErrorDelivery(AbstractPaymentTask owner, PaymentCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onError(owner.error);
    }
}
