package com.cyridor.common.cardpay;

/**
 * An identity document sent with a card registration: type and number.
 */
public class IdCard {
    public String type;
    public String value;
}
