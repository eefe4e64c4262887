/*
 * Asks the user to confirm before a card is unregistered. A click on a row's delete button opens a
 * yes/no alert, and only the yes button acts, through a CardDeleteConfirmListener that receives
 * this listener and the card.
 */
package com.cyridor.app.payment.cardlist;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.ClientCard;

final class CardDeleteClickListener implements View.OnClickListener {
    private final Context context;
    private final ClientCard card;

    /**
     * Package-visible so that the confirm listener can reach the adapter's app object.
     */
    final CardListAdapter adapter;

    CardDeleteClickListener(CardListAdapter adapter, Context context, ClientCard card) {
        this.adapter = adapter;
        this.context = context;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // ask for confirmation before unregistering the card
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(R.string.card_unregister_confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new CardDeleteConfirmListener(this, card))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
