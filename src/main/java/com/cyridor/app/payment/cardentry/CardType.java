package com.cyridor.app.payment.cardentry;

import java.util.Collection;

/**
 * Card brands with their number prefixes, number lengths and CVV length.
 */
public enum CardType {
    Visa(13, 19, 3, "4"),
    MasterCard(16, 16, 3, "51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"),
    AmericanExpress(15, 15, 4, "34", "37"),
    Discover(16, 19, 3, "6011", "644", "645", "646", "647", "648", "649", "65"),
    JCB(16, 19, 3, "35"),
    DinersClub(14, 14, 3, "300", "301", "302", "303", "304", "305", "36", "38");

    private final int minLength;
    private final int maxLength;
    private final int cvvLength;
    private final String[] prefixes;

    CardType(int minLength, int maxLength, int cvvLength, String... prefixes) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.cvvLength = cvvLength;
        this.prefixes = prefixes;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getCvvLength() {
        return cvvLength;
    }

    public boolean isLuhnChecked() {
        return true;
    }

    /**
     * The brand of the number among the allowed ones; else the brand among all, which the
     * validator then reports as not supported; else Visa, whose length and Luhn checks fail.
     */
    public static CardType fromNumber(String number, Collection<CardType> allowed) {
        String digits = number.replaceAll("\\s", "");
        CardType any = null;
        for (CardType type : values()) {
            for (String prefix : type.prefixes) {
                if (digits.startsWith(prefix)) {
                    if (allowed.contains(type)) {
                        return type;
                    }
                    if (any == null) {
                        any = type;
                    }
                }
            }
        }
        return any != null ? any : Visa;
    }
}
