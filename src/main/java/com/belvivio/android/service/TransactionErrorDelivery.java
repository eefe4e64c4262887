/*
 * Runnable that TransactionsTask.createCallback returns when the task has an error; it keeps the
 * task, whose error field run reads, and the TransactionCallback.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.TransactionCallback;

final class TransactionErrorDelivery implements Runnable {
    private TransactionsTask owner;
    private TransactionCallback callback;

    TransactionErrorDelivery(TransactionsTask owner, TransactionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TransactionCallback callback2 = callback;
        PMError pMError = owner.error;
    }
}
