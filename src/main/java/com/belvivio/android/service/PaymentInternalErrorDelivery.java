/*
 * Chosen when a payment task has no error but an empty paymentId; run reports a newly created
 * INTERNAL PMError to onError.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PaymentCallback;

final class PaymentInternalErrorDelivery implements Runnable {
	private PaymentCallback callback;

    PaymentInternalErrorDelivery(PaymentCallback callback) {
		this.callback = callback;
	}

    @Override
    public final void run() {
        callback.onError(new PMError(ErrorType.INTERNAL, "Internal error #5"));
    }
}
