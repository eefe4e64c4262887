/*
 * Supplies one share card per SocialHandler. setShares wraps each handler in a SocialShareEntry,
 * and getView turns that entry into a SocialShareView. The SocialEventListener passed in reaches
 * every card's post prompts through the adapter's package-visible field. A recycled view is reused
 * only when its tag is the very entry at that position; any other view is replaced.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.handlers.SocialHandler;

import java.util.ArrayList;
import java.util.List;

public final class SocialShareAdapter extends BaseAdapter {

	private SocialShareEntry[] shares = new SocialShareEntry[0];
	private Context context;
	SocialEventListener manager ;
	

	public SocialShareAdapter(SocialEventListener manager, Context context) {
		super();
		this.manager = manager;
		this.context = context;
	}
	
	/**
	 * The raw ArrayList in the next lines needs this suppression.
	 */
	@SuppressWarnings("unchecked")
  public void setShares(List<SocialHandler> shares) 
	{
    List<SocialShareEntry> tmp_entries = new ArrayList();
    for (SocialHandler p : shares) {
          SocialShareEntry entry = new SocialShareEntry(this, p);
          tmp_entries.add(entry);
    }
    this.shares = new SocialShareEntry[tmp_entries.size()];
    this.shares = tmp_entries.toArray(this.shares);
    notifyDataSetChanged();
  }

	@Override
	public int getCount() {
		return shares.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialShareView view;
		if (convertView == null || convertView.getTag() != shares[position]) {
			view = new SocialShareView(this, context, shares[position]);
			view.setTag(shares[position]);
		} else {
			// A recycled card is only reused for the entry it was built for, so only its
			// title is refreshed; its colors, icon and post prompts already match.
			view = (SocialShareView) convertView;
			view.updateTitle(shares[position], context);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
