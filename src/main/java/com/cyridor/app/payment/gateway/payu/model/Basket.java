/*
 * Holds a payment basket: the amount in cents, a currency code and a description. All are set once
 * by the constructor and read only through getters.
 */
package com.cyridor.app.payment.gateway.payu.model;

public final class Basket {

    /**
     * The amount is kept as a String, exactly as the caller passes it.
     */
    private String amountInCents;
    private String currencyCode;
    private String description;

    public Basket(String amountInCents, String currencyCode, String description) {
        this.amountInCents = amountInCents;
        this.currencyCode = currencyCode;
        this.description = description;
    }

    public final String getAmountInCents() {
        return this.amountInCents;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final String getDescription() {
        return this.description;
    }
}
