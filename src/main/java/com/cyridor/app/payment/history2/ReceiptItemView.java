/*
 * Builds one list row for a payment receipt, showing closing time, company, total and job id, plus
 * a hidden opening strip. ReceiptsAdapter calls showOpening on a click. updateOpening later swaps
 * in a failure message or hides the strip, and bind always hides it when the row is rebound.
 */
package com.cyridor.app.payment.history2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.timing.SecondsFormat;
import com.cyridor.timing.TimeFormat;

public final class ReceiptItemView extends LinearLayout {

	private TextView closedView;
	private TextView companyView;
	private TextView totalView;
	private TextView referenceView;
	private View openingView;
	private TextView openingTextView;
	final ReceiptsAdapter adapter;

	public ReceiptItemView(final ReceiptsAdapter adapter, Context context, ReceiptItem item) {
		super(context);
		this.adapter = adapter;
		// Inflating with this as the root attaches the layout's views to the row, so the lookups
		// below find them.
		inflate(context, R.layout.view_receipt_list_item, this);
		closedView = (TextView) findViewById(R.id.closedTextView);
		companyView = (TextView) findViewById(R.id.companyTextView);
		totalView = (TextView) findViewById(R.id.totalTextView);
		referenceView = (TextView) findViewById(R.id.referenceTextView);
		openingView = findViewById(R.id.openingView);
		openingTextView = (TextView) findViewById(R.id.openingTextView);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(android.R.drawable.menuitem_background);
		bind(item);
	}

	public final void showOpening() {
		this.openingTextView.setText(R.string.payment_previous_payments_opening_ppp);
		this.openingView.setVisibility(VISIBLE);
	}

	public final void bind(ReceiptItem item) {
		closedView.setText(TimeFormat.formatTime(item.meta.ts_closed) + " " + TimeFormat.formatDate(item.meta.ts_closed));
		companyView.setText(item.meta.company_name);
		totalView.setText(SecondsFormat.formatSeconds(item.meta.total_amount));
		referenceView.setText(Long.toString(item.meta.job_id));
		// Without this, a recycled row could keep the opening strip of the receipt it showed
		// before.
		openingView.setVisibility(GONE);
	}

	public final void updateOpening(boolean failed) {
		// Ignored unless the strip is visible, so a late result for a row that was rebound in the
		// meantime leaves the strip hidden.
		if (this.openingView.getVisibility() == VISIBLE) {
			if (failed) {
				this.openingTextView.setText(R.string.payment_previous_payments_opening_failed);
			} else {
				this.openingView.setVisibility(GONE);
			}
		}
	}

}
