/*
 * Builds one list row for a failed card payment. The constructor inflates the row layout into
 * itself, caches its four text views and calls bind, which FailedPaymentsAdapter also calls when
 * it reuses the row for another item. Every field is overwritten there, so a recycled row keeps
 * nothing from its previous item.
 */
package com.cyridor.app.payment.history2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.timing.TimeFormat;

final class FailedPaymentView extends LinearLayout {

	private TextView dateView;
	private TextView companyView;
	private TextView reasonView;
	private TextView referenceView;
	final FailedPaymentsAdapter adapter;

	public FailedPaymentView(final FailedPaymentsAdapter adapter, Context context, FailedPaymentItem item) {
		super(context);
		this.adapter = adapter;
		// Passing this as the root attaches the inflated views to this LinearLayout, so the
		// findViewById calls below resolve inside the row.
		inflate(context, R.layout.view_failed_list_item, this);
		dateView = (TextView) findViewById(R.id.failedTextView);
		companyView = (TextView) findViewById(R.id.companyTextView);
		reasonView = (TextView) findViewById(R.id.reasonTextView);
		referenceView = (TextView) findViewById(R.id.referenceTextView);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(android.R.drawable.menuitem_background);
		bind(item);
	}

	public final void bind(FailedPaymentItem item) {
		// Time comes before date, and both come from ts_closed, the field the list is sorted by.
		dateView.setText(TimeFormat.formatTime(item.meta.ts_closed) + " " + TimeFormat.formatDate(item.meta.ts_closed));
		companyView.setText(item.meta.company_name);
		// Each known status gets its own reason string, and any other value falls to Unknown; in
		// every case the raw status code is appended in square brackets.
		switch (item.meta.status) {
			case CardPayState.STATUS_CLIENT_CANCEL:
				reasonView.setText(getResources().getString(R.string.payment_failed_client_cancel) + " [" + item.meta.status + "]");
				break;
			case CardPayState.STATUS_DRIVER_CANCEL:
				reasonView.setText(getResources().getString(R.string.payment_failed_driver_cancel) + " [" + item.meta.status + "]");
				break;
			case CardPayState.STATUS_INTERNAL_ERROR:
				reasonView.setText(getResources().getString(R.string.payment_failed_internal_error) + " [" + item.meta.status + "]");
				break;
			default:
				reasonView.setText(getResources().getString(R.string.Unknown) + " [" + item.meta.status + "]");
				break;
		}
		referenceView.setText(Long.toString(item.meta.job_id));
	}

}
