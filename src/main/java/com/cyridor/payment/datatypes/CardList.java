package com.cyridor.payment.datatypes;

import com.cyridor.common.cardpay.ClientCard;

import java.util.ArrayList;

/**
 * The client's registered cards, as the payment "cards" answer holds them.
 */
public class CardList {
    public ArrayList<ClientCard> cards = new ArrayList<ClientCard>();
}
