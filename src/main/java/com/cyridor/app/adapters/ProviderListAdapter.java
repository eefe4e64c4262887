/*
 * Backs the provider list. setItems filters the incoming fare options and stores them. getView
 * turns each entry into a ProviderItemView, or into a ProviderSectionHeaderView when the entry is
 * null. Header rows take their label from the slots array, matched by position, and are reported
 * as view type 1 and disabled. For each option row, getView asks the app's fare query caps for an
 * unsupported message. It passes that message, the listener, the stored time and hideTimeLeft to
 * the row view.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.account.FareOption;
import com.cyridor.app.account.SessionManager;
import com.cyridor.app.base.CyriDorAppBase;

import java.util.ArrayList;
import java.util.List;

public final class ProviderListAdapter extends BaseAdapter {
	private Context context = null;
	private List<FareOption> items = new ArrayList<FareOption>();
	private int activeCount = 0;
	public boolean showActive = true;
	boolean showHeaders = false;
	boolean hideTimeLeft = true;
	public CyriDorAppBase app;
	/**
	 * Starts at the server time and is replaced by each setItems call; rows use it to compute
	 * minutes left.
	 */
	long now = SessionManager.getServerTime();
	JobSelectListener listener = null;
	
	/**
	 * Each slot starts with rowCount and position at -1, so countVisibleSlots returns 0 until a
	 * slot is given a row count.
	 */
	ProviderSlot[] slots = new ProviderSlot[] {
		new ProviderSlot(this, 2, ""),
		new ProviderSlot(this, 1, ""),
		new ProviderSlot(this, 0, "")
	};
	
	private int countVisibleSlots() {
		int n = 0;
		for (int i = 0; i < slots.length; i++) {
			n += (slots[i].rowCount >= 0) ? 1 : 0;
		}
		return n;
	}

	public ProviderListAdapter(CyriDorAppBase app, Context context) {
		this.app = app;
		this.context = context;
	}


	public final int getActiveCount() {
		return activeCount;
	}
	
	public final void setListener(JobSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Once an option with a nonzero affiliate is found, showActive turns false and only
	 * such options are kept. Otherwise every option is kept. Later options with status 0 are
	 * skipped once any connected one has been seen.
	 */
	public final void setItems(List<FareOption> items, long timeNow, boolean showHeaders, boolean hideTimeLeft) {
		this.now = timeNow;
		this.showActive = true;
		// Holds the size of the list passed in before filtering, not the number of rows shown.
		this.activeCount = items.size();
		this.items = new ArrayList<FareOption>();
		
		// With no visible slots, n equals the input size; each visible slot adds one more index to
		// read.
		int n = activeCount + countVisibleSlots();
		
		ArrayList<FareOption> actives = new ArrayList<FareOption>();
		ArrayList<FareOption> feasibles = new ArrayList<FareOption>();
		
		// Example: affiliates 0, 0, 5, 0, 7 put the first two options in feasibles and the options
		// with 5 and 7 in actives, and set showActive to false. Only those two active options are
		// then shown. When every affiliate is 0, every option is kept.
		for(int i =0; i < n;i++) {
			if(items.get(i).provider.affiliate != 0) {
				showActive = false;
				actives.add(items.get(i));
			}else{
				if(actives.isEmpty()) {
					feasibles.add(items.get(i));
				}
			}
		}
		

		if (showActive) {
			this.items.addAll(feasibles);
		}else {
			this.items.addAll(actives);
		}
		this.showHeaders = showHeaders;
		this.hideTimeLeft = hideTimeLeft;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		// Null entries are header rows. Giving them their own view type means a recycled header
		// view is never cast to an option view, or the other way round.
		if (this.items.get(position) != null) {
			return 0;
		} else {
			return 1;
		}
	}

	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final boolean isEnabled(int position) {
		return this.items.get(position) != null;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		FareOption fareOption = this.items.get(position);
		if (fareOption == null) {
			// If no slot holds this position, slot stays null and the header shows the text
			// "null".
			ProviderSlot slot = null;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i].position == position) {
					slot = slots[i];
					break;
				}
			}
			ProviderSectionHeaderView view;
			if (convertView == null) {
				view = new ProviderSectionHeaderView(this, context, slot);
			} else {
				view = (ProviderSectionHeaderView) convertView;
				view.bind(slot);
			}
			return view;
		}
		ProviderItemView view;
		// A null message leaves the row clickable; any text greys the row and removes its click
		// listener.
		String unsupportedReason = this.app.getFareQueryManager().getCaps().getUnsupportedMessage(fareOption.provider);
		if (convertView == null) {
			view = new ProviderItemView(context, fareOption, this.hideTimeLeft, this.now, listener, unsupportedReason);
		} else {
			// A recycled view takes this row's reason before it is bound again.
			view = (ProviderItemView) convertView;
			view.unsupportedReason = unsupportedReason;
			view.bind(fareOption, this.hideTimeLeft, this.now);
		}
		return view;
	}
}
