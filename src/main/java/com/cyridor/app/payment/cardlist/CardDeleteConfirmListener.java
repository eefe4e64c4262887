/*
 * Once the user confirms, unregisters the bound card by its id, through the card pay manager of
 * the app held by the outer listener's adapter.
 */
package com.cyridor.app.payment.cardlist;

import android.content.DialogInterface;

import com.cyridor.common.cardpay.ClientCard;

final class CardDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ClientCard card;
    final CardDeleteClickListener outer;

    CardDeleteConfirmListener(CardDeleteClickListener outer, ClientCard card) {
        this.outer = outer;
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.adapter.app.getCardPayManager().unregisterCard(card.id);
    }
}
