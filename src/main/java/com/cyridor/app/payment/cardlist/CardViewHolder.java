package com.cyridor.app.payment.cardlist;

import android.widget.TextView;

import com.cyridor.app.components.fontawesome.ButtonAwesome;
import com.cyridor.app.components.fontawesome.TextAwesome;

/**
 * Hold reference to the current views, in order to reduce the overhead of
 * findViewById.
 */
public final class CardViewHolder {
    /**
     * Filled once per inflated row in CardListAdapter.getView and reused for every card later
     * bound to that row.
     */
    public TextView numberText;
    public ButtonAwesome deleteButton;
    public TextAwesome typeIcon;
    public TextView groupText;
    public TextView companyText;
}
