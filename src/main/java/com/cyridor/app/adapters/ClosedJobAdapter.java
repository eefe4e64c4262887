/*
 * Lists closed jobs, highest id first, and opens a screen for the tapped one. setJobs wraps each
 * tracked job in a ClosedJobEntry, sorts the entries by their descending-id compareTo and copies
 * them into the array that getCount and getView read. getView attaches a new click listener to
 * each row. When AppConfig.rateDriverEnabled is set, the listener starts RateDriverActivity;
 * otherwise it starts RideTrackerActivity. Either way it passes the job id under the key "jobid".
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.RateDriverActivity;
import com.cyridor.app.base.activity.RideTrackerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClosedJobAdapter extends BaseAdapter {

	Context context;
	private CyriDorAppBase app;
	ClosedJobEntry[] items = new ClosedJobEntry[0];

	public ClosedJobAdapter(Context context){
		this.context = context;
		// Casts the application context, so construction throws ClassCastException if the
		// application is not a CyriDorAppBase.
		app = (CyriDorAppBase)this.context.getApplicationContext();
	}
	
	public final void setJobs(List<TrackedJob> trackedJobs) {
		List<ClosedJobEntry> jobs = new ArrayList<ClosedJobEntry>();
		for (TrackedJob trackedJob : trackedJobs) {
			jobs.add(new ClosedJobEntry(this, trackedJob));
		}
		Collections.sort(jobs);

		this.items = new ClosedJobEntry[jobs.size()];
		this.items = jobs.toArray(this.items);
		notifyDataSetChanged();
	}

	public final int getCount() {
		return this.items.length;
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ClosedJobItemView view;
		if (convertView == null) {
			view = new ClosedJobItemView(this, context, items[position]);
		} else {
			view = (ClosedJobItemView) convertView;
			view.bind(items[position]);
		}
		// A fresh listener replaces any left on a recycled row. It reads items[position] at tap
		// time, so it uses whichever array setJobs last installed.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (AppConfig.rateDriverEnabled){
					Intent intent = new Intent(view.getContext(), RateDriverActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("jobid", items[position].job.job.id);
					
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else {
					Intent intent = new Intent(view.getContext(), RideTrackerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("jobid", items[position].job.job.id);
					
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		return view;
	}

	public final int getViewTypeCount() {
		return 1;
	}
}
