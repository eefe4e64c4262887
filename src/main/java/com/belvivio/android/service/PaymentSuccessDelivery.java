/*
 * Chosen when a payment task has no error and a non-empty paymentId; run passes the task's
 * paymentId to onSuccess, reading it when the runnable executes.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PaymentCallback;

final class PaymentSuccessDelivery implements Runnable {
    private AbstractPaymentTask owner;
    private PaymentCallback callback;

    PaymentSuccessDelivery(AbstractPaymentTask owner, PaymentCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onSuccess(owner.paymentId);
    }
}
