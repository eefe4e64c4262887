/*
 * Holds two strings fixed at construction; the class offers only getters, so neither value changes
 * after creation.
 */
package com.cyridor.app.payment.model;

public final class TokenPair {

    private String first;
    private String second;

    public TokenPair(
            String first, String second) {
        this.first = first;
        this.second = second;
    }
    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }
}
