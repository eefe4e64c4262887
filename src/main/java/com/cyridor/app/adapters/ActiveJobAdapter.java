/*
 * Feeds a list view with tracked jobs, one JobListItemView per row. setJobs swaps the backing list
 * and notifies the view. getView builds a row the first time and rebinds a recycled row after
 * that. Callers that need the job behind a row use getJob, because getItem returns only the
 * position.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.account.TrackedJob;
import com.cyridor.devicetracker.datatypes.RoutedJob;

import java.util.ArrayList;

public final class ActiveJobAdapter extends BaseAdapter {
	private Context context = null;
	ArrayList<TrackedJob> jobs = new ArrayList<TrackedJob>();

	public ActiveJobAdapter(Context context){
		this.context = context;
	}
	
    public final RoutedJob getJob(int position) {
        return jobs.get(position).job;
    }

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes show up on
	 * the next redraw.
	 */
	public final void setJobs(ArrayList<TrackedJob> jobs) {
		this.jobs = jobs;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return this.jobs.size();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is cast to JobListItemView; that cast holds because getViewTypeCount
	 * reports a single row type.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		JobListItemView view;
		TrackedJob trackedJob = jobs.get(position);
        if (convertView == null) {
        	view = new JobListItemView(this, context, trackedJob);
        }else{
        	view = (JobListItemView)convertView;
        	view.bind(trackedJob);
        }
		return view;
	}

	public final int getViewTypeCount() {
		return 1;
	}
}
