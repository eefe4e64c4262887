/*
 * Supplies FailedPaymentView rows for a list of failed card payments. setPayments replaces the
 * whole data set with sorted items and notifies the list, and getView then creates a row or
 * rebinds a recycled one by position.
 */
package com.cyridor.app.payment.history2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.common.cardpay.JobCardPayMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FailedPaymentsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so that getCount returns 0 before setPayments is first called.
	 */
	private FailedPaymentItem[] items = new FailedPaymentItem[0];

	public FailedPaymentsAdapter(Context context) {
		super();
		this.context = context;
	}

	public final void setPayments(List<JobCardPayMeta> jobs) {
		List<FailedPaymentItem> items = new ArrayList<FailedPaymentItem>();
		for (JobCardPayMeta job : jobs) {
			items.add(new FailedPaymentItem(this, job));
		}
		// Uses FailedPaymentItem.compareTo, so index 0 holds the most recently closed payment.
		Collections.sort(items);
		this.items = new FailedPaymentItem[items.size()];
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final FailedPaymentView view;
		// getViewTypeCount returns 1, so recycled rows are ones this adapter built, which lets the
		// cast hold; bind then replaces the old item's text.
		if (convertView == null) {
			view = new FailedPaymentView(this, context, items[position]);
		} else {
			view = (FailedPaymentView) convertView;
			view.bind(items[position]);
		}
		return view;
	}

}
