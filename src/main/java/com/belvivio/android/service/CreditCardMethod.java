package com.belvivio.android.service;

import com.belvivio.android.factory.PMFactory;

/**
 * Card data as unchecked strings. AbstractPaymentTask sends every field but leaves out holder when it is
 * null or empty.
 */
public final class CreditCardMethod implements PMFactory {
    public String expiryMonth;
    public String expiryYear;
    public String holder;
    public String number;
    public String verification;

    /**
     * Parameter order differs from field declaration order.
     */
    public CreditCardMethod(String holder, String number, String expiryMonth, String expiryYear, String verification) {
        this.holder = holder;
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.verification = verification;
    }
}
