/*
 * Holds eight fixed-size lists of ascending integer positions, such as 4, 8, 12, 16, at which a
 * card number's digits are split into groups. They are package-visible constants with no logic of
 * their own.
 */
package com.cyridor.app.payment.cardentry;

import java.util.Arrays;
import java.util.List;

/**
 * Digit group break positions used for card number layouts.
 */
public final class CardGroupPatterns {

    static final List<Integer> groupBreaks4and10 = Arrays.asList(4, 10);

    static final List<Integer> groupBreaks4and10Alt = Arrays.asList(4, 10);

    static final List<Integer> groupBreaks6 = Arrays.asList(6);

    static final List<Integer> groupBreaks4_8_12_16 = Arrays.asList(4, 8, 12, 16);

    static final List<Integer> groupBreaks5_12_17 = Arrays.asList(5, 12, 17);

    static final List<Integer> groupBreaks5_12_18 = Arrays.asList(5, 12, 18);

    static final List<Integer> groupBreaks7and21 = Arrays.asList(7, 21);

    static final List<Integer> groupBreaks5_10_15_20 = Arrays.asList(5, 10, 15, 20);
}
