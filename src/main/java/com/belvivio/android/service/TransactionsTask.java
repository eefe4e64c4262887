/*
 * Fetches the non-consumed transactions for the current public key and device id with one GET
 * through RequestHelper.getList. createCallback chooses the error delivery when an error was set,
 * the internal-error delivery when the collection stayed null, and the success delivery otherwise,
 * so an empty collection counts as success. requiresInit makes ServiceTask.run skip load until
 * PMService is initialized.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.TransactionCallback;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.net.HttpMethod;
import com.belvivio.android.net.RequestHelper;

import java.util.Collection;

final class TransactionsTask extends ServiceTask {
	Collection<Transaction> transactions;

    public TransactionsTask(final Context context) {
        super(context);
    }

    @Override
    protected final Runnable createCallback(final Object baseCallback) {
        TransactionCallback customizedCallback = (TransactionCallback) baseCallback;
        return error != null ? new TransactionErrorDelivery(this, customizedCallback) : transactions == null ? new TransactionInternalErrorDelivery(
                customizedCallback) : new TransactionSuccessDelivery(this, customizedCallback);
    }

    @Override
    protected final void load() throws PMError {
        transactions = RequestHelper.getList(ServiceConstants.apiUrl + "transactions/non-consumed", PMService.publicKey, PMService.deviceId, HttpMethod.GET, Transaction.class);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }
}
