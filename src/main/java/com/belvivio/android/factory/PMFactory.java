package com.belvivio.android.factory;

/**
 * Marker interface for objects handed to the payment tasks.
 */
public interface PMFactory {

}
