package com.belvivio.android.service;

/**
 * Exception of the BelviVio service.
 */
public final class PMServiceException extends Exception {

}
