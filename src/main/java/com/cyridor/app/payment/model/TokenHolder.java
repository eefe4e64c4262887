package com.cyridor.app.payment.model;

public final class TokenHolder {

    private String value;

    public TokenHolder(
            String value) {
        this.value = value;
    }
    /**
     * exposes the value that has been set
     * @return Returns the value.
     */
    public final String getValue() {
        return this.value;
    }
}
