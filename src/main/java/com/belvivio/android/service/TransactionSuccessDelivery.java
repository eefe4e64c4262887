/*
 * Runnable chosen when TransactionsTask finished without an error and with a non-null collection;
 * it keeps the task and the callback, and run reads the task's transactions when it executes. An
 * empty collection also leads here.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.TransactionCallback;
import com.belvivio.android.api.Transaction;

import java.util.Collection;

final class TransactionSuccessDelivery implements Runnable {
    private TransactionsTask owner;
    private TransactionCallback callback;

    TransactionSuccessDelivery(final TransactionsTask owner, final TransactionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TransactionCallback callback2 = callback;
        Collection<Transaction> list = owner.transactions;
    }
}
