/*
 * Runnable chosen when a transactions task ended without an error but with a null collection; it
 * keeps only the callback and creates an INTERNAL PMError in run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.TransactionCallback;

final class TransactionInternalErrorDelivery implements Runnable {
	private TransactionCallback callback;

    TransactionInternalErrorDelivery(TransactionCallback callback) {
		this.callback = callback;
	}

    @Override
    public final void run() {
        TransactionCallback callback2 = callback;
        PMError pmError = new PMError(ErrorType.INTERNAL, "Internal error #8");
    }
}
