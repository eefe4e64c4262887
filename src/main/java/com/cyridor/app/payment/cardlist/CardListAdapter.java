/*
 * Binds a list of saved cards to rows. Each row shows a masked number, a brand icon, an optional
 * group label and an optional merchant name, with a delete button wired to a confirmation dialog.
 * setApp must be called before reloadCards runs or a non-empty list is bound, because both read
 * the card pay manager from the app. reloadCards replaces the list from that manager and notifies
 * observers so the list view rebinds.
 */
package com.cyridor.app.payment.cardlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.components.fontawesome.ButtonAwesome;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.ClientCard;

import java.util.ArrayList;
import java.util.Locale;

public final class CardListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private ArrayList<ClientCard> cards;
    /**
     * Static and reassigned by every constructor, so all adapters share the inflater of the latest
     * activity.
     */
    private static LayoutInflater inflater = null;
    public Resources resources;
    int selectedIndex = 0;

    CyriDorAppBase app;

    public CardListAdapter(Activity activity, ArrayList<ClientCard> cardList, Resources resLocal) {

        /********** Take passed values **********/
        this.activity = activity;
        cards = cardList;
        resources = resLocal;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // Maps 1..26 to the letters A..Z
    private static String toLetter(int num) {
        // Only 1 to 26 map to a letter: 1 + 64 = 65 gives A, and 2 gives B. Anything else returns
        // null, which getView treats as no group.
        if (num > 0 && num < 27) {
            char letter = (char) (num + 64);
            return String.valueOf(letter);
        }
        return null;
    }

    public void reloadCards() {
        cards = app.getCardPayManager().getCards();
        notifyDataSetChanged();
    }

    public void setApp(CyriDorAppBase app) {
        this.app = app;
    }

    // Always reports at least one row
    public int getCount() {

        // An empty list still reports one row. getView then binds nothing and returns convertView
        // as it is, or a blank view when there is none.
        if (cards.size() <= 0)
            return 1;
        return cards.size();
    }

    /**
     * No item object is exposed; getView binds cards by position directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (vi == null && cards.size() <= 0)
            vi = new View(parent.getContext());

        if (cards.size() > 0) {
            Context context = parent.getContext();
            CardViewHolder holder;
            // Rows are recycled. A holder is created and tagged only when a row is inflated fresh
            // (also in place of an untagged blank row); otherwise it is read back from the tag.
            if (convertView == null || convertView.getTag() == null) {
                vi = inflater.inflate(R.layout.fragment_card_menu_simple_row, null);
                holder = new CardViewHolder();
                holder.numberText = (TextView) vi.findViewById(R.id.card_list_item_number);
                holder.deleteButton = (ButtonAwesome) vi.findViewById(R.id.card_list_delete_button);
                holder.typeIcon = (TextAwesome) vi.findViewById(R.id.card_list_item_type);
                holder.groupText = (TextView) vi.findViewById(R.id.card_list_item_group_name);
                holder.companyText = (TextView) vi.findViewById(R.id.card_list_item_company_name);

                vi.setTag(holder);
            } else
                holder = (CardViewHolder) vi.getTag();

            // Visibility and text are reset on every bind because a recycled row may still show
            // another card's values.
            holder.deleteButton.setVisibility(View.VISIBLE);
            ClientCard card = cards.get(position);
            // Only the last four characters of masked_number are shown behind a fixed mask, so it
            // needs at least four characters.
            holder.numberText.setText(String.format("XXXX XXXX XXXX %s", card.masked_number.substring(card.masked_number.length() - 4, card.masked_number.length())));

            // set up the icon
            String type = card.brand.toLowerCase(Locale.US);
            // Brand matching ignores case, and any brand other than the four listed falls back to
            // a generic card icon.
            int iconResId = type.equals("visa") ? R.string.fa_cc_visa :
                    type.equals("mastercard") ? R.string.fa_cc_mastercard :
                    type.equals("discover") ? R.string.fa_cc_discover :
                    type.equals("amex") ? R.string.fa_cc_amex :
                    R.string.fa_credit_card;

            holder.typeIcon.setText(iconResId);
            // set up the text
            holder.groupText.setVisibility(View.INVISIBLE);
            // The group label appears only when the manager reports more than one processor and
            // the card's processor number maps to a letter. For example, processor 3 shows the
            // card_group string followed by " C".
            if(app.getCardPayManager().hasMultipleProcessors()) {
                String name = null;
                int processor = card.processor;
                StringBuilder sb = new StringBuilder();
                if (toLetter(processor) != null) {
                    sb.append(app.getResources().getString(R.string.card_group)).append(" ").append(toLetter(processor).toUpperCase(Locale.US));
                    name = sb.toString();
                }

                if (name != null) {
                    holder.groupText.setText(name);
                    holder.groupText.setVisibility(View.VISIBLE);
                }
            }

            holder.companyText.setVisibility(View.INVISIBLE);
            if(card.merchant_name != null && !card.merchant_name.isEmpty()) {
                holder.companyText.setText(card.merchant_name);
                holder.companyText.setVisibility(View.VISIBLE);
            }

            // A fresh listener on each bind ties the delete button to the card now at this
            // position, not the one the recycled row showed before.
            holder.deleteButton.setOnClickListener(new CardDeleteClickListener(this, context, card));
        }

        return vi;
    }

    @Override
    public void onClick(View v) {

    }

}
