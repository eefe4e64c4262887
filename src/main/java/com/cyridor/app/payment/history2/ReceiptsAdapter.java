/*
 * Supplies ReceiptItemView rows for card payment receipts and starts a receipt fetch when one is
 * clicked. setReceipts sorts the records newest-closed first and notifies the list, and
 * getReceipts returns them in that order. A click shows the row's opening strip, then asks the
 * card pay manager for the receipt of that row's job id.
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

public final class ReceiptsAdapter extends BaseAdapter {

	private Context context;
	ReceiptItem[] items = new ReceiptItem[0];

	CyriDorAppBase app;

	public ReceiptsAdapter(Context context) {
		super();
		this.context = context;
		// The application object must be a CyriDorAppBase, or this cast throws ClassCastException
		// when the adapter is built.
		this.app = (CyriDorAppBase) this.context.getApplicationContext();
	}

	public final ArrayList<JobCardPayMeta> getReceipts() {
		ArrayList<JobCardPayMeta> receipts = new ArrayList<JobCardPayMeta>();
		for (int i = 0; i < this.items.length; i++) {
			receipts.add(this.items[i].meta);
		}
		return receipts;
	}

	public final void setReceipts(List<JobCardPayMeta> jobs) {
		List<ReceiptItem> items = new ArrayList<ReceiptItem>();
		for (JobCardPayMeta job : jobs) {
			items.add(new ReceiptItem(this, job));
		}
		Collections.sort(items);
		// toArray fills the presized array, so items ends up with one entry per input record; an
		// empty input list gives an empty array.
		this.items = new ReceiptItem[items.size()];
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
		final ReceiptItemView view;
		if (convertView == null) {
			view = new ReceiptItemView(this, context, items[position]);
		} else {
			view = (ReceiptItemView) convertView;
			view.bind(items[position]);
		}
		// A fresh listener replaces the one from the row's previous position, so a click fetches
		// the receipt of the position most recently bound.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.showOpening();
				app.getCardPayManager().fetchPaymentReceipt(items[position].meta.job_id);
			}
		});
		return view;
	}

}
