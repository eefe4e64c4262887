package com.cyridor.app.adapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;

/**
 * Generic text view
 */
final class TextItemView extends LinearLayout {
	final TextListAdapter owner;
	private TextView label;

    /**
     * Generate a text view with the specified text
     * @param owner Owning adapter
     * @param context Android context
     * @param entry Specific text to show
     */
	public TextItemView(TextListAdapter owner,Context context, TextEntry entry) {
		super(context);
		this.owner=owner;
	
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.background_list_item);
		
		label = new TextView(context);
		label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		label.setTextColor(getResources().getColor(R.color.brand_text_title));
		label.setPadding(5,15,5,15);
		this.addView(label,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// The same binding is used for recycled rows, so new and reused rows show the same
		// content.
		bind(entry);
		
	}


    /**
     * Shows the title of the entry
     * @param entry Text to display
     */
	public final void bind(TextEntry entry) {
		// Only the title is shown. The subtitle stays on the entry and is read through
		// getSubtitle.
		label.setText(entry.title);
	}
	
	
}
