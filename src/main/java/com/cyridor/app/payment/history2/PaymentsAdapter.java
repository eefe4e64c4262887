/*
 * Supplies PaymentItemView rows for card payment requests and starts a fetch when one is clicked.
 * setPayments sorts and stores the records, and getPayments returns them in that sorted order. A
 * click shows the row's opening strip, then asks the application's card pay manager for the
 * request of that row's job id.
 */
package com.cyridor.app.payment.history2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.cardpay.JobCardPayMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentsAdapter extends BaseAdapter {

	private Context context;
	PaymentItem[] items = new PaymentItem[0];

	/**
	 * Set by casting the application context in the constructor, so the application object must be
	 * a CyriDorAppBase or construction throws ClassCastException.
	 */
	CyriDorAppBase app;

	public PaymentsAdapter(Context context) {
		super();
		this.context = context;
		this.app = (CyriDorAppBase) this.context.getApplicationContext();
	}

	public final ArrayList<JobCardPayMeta> getPayments() {
		final ArrayList<JobCardPayMeta> payments = new ArrayList<JobCardPayMeta>();
		// Builds a new list on each call, holding the same record objects as the items.
		for (int i = 0; i < this.items.length; i++) {
			payments.add(this.items[i].meta);
		}
		return payments;
	}

	public final void setPayments(List<JobCardPayMeta> jobs) {
		List<PaymentItem> items = new ArrayList<PaymentItem>();
		for (JobCardPayMeta job : jobs) {
			items.add(new PaymentItem(this, job));
		}
		Collections.sort(items);
		this.items = new PaymentItem[items.size()];
		this.items = items.toArray(this.items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PaymentItemView view;
		if (convertView == null) {
			view = new PaymentItemView(this, context, items[position]);
		} else {
			view = (PaymentItemView) convertView;
			view.bind(items[position]);
		}
		// A new listener is set on every getView call and replaces the one from the row's previous
		// position, so a click targets the position most recently bound.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.showOpening();
				app.getCardPayManager().fetchPaymentRequest(items[position].meta.job_id);
			}
		});
		return view;
	}

}
