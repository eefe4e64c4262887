/*
 * Checked exception with no message or cause; it has only the empty constructor.
 */
package com.belvivio.android.service;

public final class ServiceException extends Exception {
    public ServiceException() {
    }
}
