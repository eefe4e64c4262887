package com.cyridor.common.cardpay;

/**
 * A card registered for the client, as the payment "cards" answer lists it.
 */
public class ClientCard {
    public long id;
    public String brand;
    public String masked_number;
    public String merchant_name;
    public int processor;
    public int company_id;
}
