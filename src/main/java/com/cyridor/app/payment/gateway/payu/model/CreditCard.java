/*
 * Holds one card payment: the amount in cents, expiry, card number, CVV and name on the card. All
 * are Strings set once by the constructor and read only through getters.
 */
package com.cyridor.app.payment.gateway.payu.model;

public final class CreditCard {

    /**
     * The amount uses the same String form as Basket.
     */
    private String amountInCents;
    private String cardExpiry;
    private String cardNumber;
    private String cvv;
    private String nameOnCard;

    /**
     * No argument is checked or trimmed, so nulls and empty strings are stored as given.
     */
    public CreditCard(String amountInCents, String cardExpiry, String cardNumber, String cvv, String nameOnCard) {
        this.amountInCents = amountInCents;
        this.cardExpiry = cardExpiry;
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.nameOnCard = nameOnCard;
    }

    public final String getAmountInCents() {
        return this.amountInCents;
    }

    public final String getCardExpiry() {
        return this.cardExpiry;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final String getCvv() {
        return this.cvv;
    }

    public final String getNameOnCard() {
        return this.nameOnCard;
    }
}
