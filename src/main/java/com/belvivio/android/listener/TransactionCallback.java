package com.belvivio.android.listener;

/**
 * Listener type of TransactionsTask; the SDK calls nothing on it.
 */
public interface TransactionCallback {
}
