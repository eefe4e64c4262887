/*
 * Builds a header row in code, a single small text label, and shows the given slot's label in it.
 * bind reuses a recycled header and shows the literal text "null" when no slot is given.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ProviderSectionHeaderView extends LinearLayout {
	private TextView label;
	final ProviderListAdapter adapter;

	public ProviderSectionHeaderView(ProviderListAdapter adapter, Context context, ProviderSlot slot) {
		super(context);
		this.adapter = adapter;

		this.setOrientation(LinearLayout.VERTICAL);
		this.label = new TextView(context);
		this.label.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.label.setPadding(0, 0, 0, 0);
		this.addView(this.label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bind(slot);
	}

	public final void bind(ProviderSlot slot) {
		if (slot != null) {
			this.label.setText(slot.label);
		} else {
			this.label.setText("null");
		}
	}
}
