/*
 * Builds one list row for a payment request, showing request time, company, amount and job id,
 * plus a hidden opening strip. PaymentsAdapter calls showOpening when the row is clicked.
 * updateOpening then swaps in a failure message or hides the strip, and bind hides it again
 * whenever the row is rebound.
 */
package com.cyridor.app.payment.history2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.timing.SecondsFormat;
import com.cyridor.timing.TimeFormat;

public final class PaymentItemView extends LinearLayout {

	private TextView receivedView;
	private TextView companyView;
	private TextView fareView;
	private TextView referenceView;
	/**
	 * Container for the opening message; only its visibility changes, while openingTextView
	 * carries the text.
	 */
	private View openingView;
	private TextView openingTextView;
	final PaymentsAdapter adapter;

	public PaymentItemView(final PaymentsAdapter adapter, Context context, PaymentItem item) {
		super(context);
		this.adapter = adapter;
		inflate(context, R.layout.view_payment_list_item, this);
		receivedView = (TextView) findViewById(R.id.receivedTextView);
		companyView = (TextView) findViewById(R.id.companyTextView);
		fareView = (TextView) findViewById(R.id.fareTextView);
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

	public final void bind(PaymentItem item) {
		receivedView.setText(TimeFormat.formatTime(item.meta.ts_requested) + " " + TimeFormat.formatDate(item.meta.ts_requested));
		companyView.setText(item.meta.company_name);
		fareView.setText(SecondsFormat.formatSeconds(item.meta.total_amount));
		referenceView.setText(Long.toString(item.meta.job_id));
		// Hiding the strip here stops a recycled row from showing the opening state left from the
		// item it displayed before.
		openingView.setVisibility(GONE);
	}

	public final void updateOpening(boolean failed) {
		// Acts only while the strip is visible, so a result that arrives after the row was
		// rebound, and so hidden, changes nothing.
		if (this.openingView.getVisibility() == VISIBLE) {
			if (failed) {
				this.openingTextView.setText(R.string.payment_previous_payments_opening_failed);
			} else {
				this.openingView.setVisibility(GONE);
			}
		}
	}

}
