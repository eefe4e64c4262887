package com.cyridor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.RideTrackerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used for managing a list of the user's recent rides
 */
public final class RecentAdapter extends BaseAdapter {
    /**
     * setRecents replaces the whole array, and it is never null.
     */
    ActiveJobEntry[] entries = new ActiveJobEntry[0];
    Context context;
    private CyriDorAppBase app;

    /**
     * Generate an adapter for storing a list of recent rides
     * @param context Android context
     */
    public RecentAdapter(Context context) {
        this.context = context;
        // Assumes the application object is a CyriDorAppBase; any other type makes the cast
        // throw.
        app = (CyriDorAppBase) this.context.getApplicationContext();
    }


    /**
     * Input the list of all jobs currently being tracked.
     * @param recents List of all jobs that are currently being tracked.
     */
    public void setRecents(List<TrackedJob> recents) {

        List<ActiveJobEntry> orderedentries = new ArrayList<ActiveJobEntry>();

        for (TrackedJob tracked : recents) {
            orderedentries.add(new ActiveJobEntry(this, tracked));
        }
        // The order comes from ActiveJobEntry's own compareTo.
        Collections.sort(orderedentries);

        entries = new ActiveJobEntry[orderedentries.size()];
        entries = orderedentries.toArray(entries);
        // Runs after entries is replaced, so attached lists redraw.
        notifyDataSetChanged();

    }

    public int getCount() {
        return entries.length;
    }

    public Object getItem(final int position) {
        return position;
    }

    public long getItemId(final int position) {
        return position;
    }


    public View getView(final int position, final View convertView, final ViewGroup group) {

        ActiveJobItemView itemView;

        if (convertView == null) {
            itemView = new ActiveJobItemView(this, context, entries[position]);
        } else {
            // The cast holds because this adapter has only one view type.
            itemView = (ActiveJobItemView) convertView;
            itemView.bind(entries[position]);
        }

        // Set on every call, so a recycled row opens the job at its current position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), RideTrackerActivity.class);
                Bundle extras = new Bundle();
                // RideTrackerActivity gets the tracked job's id under the "jobid" key; the entry
                // is read from entries at click time.
                extras.putLong("jobid", entries[position].job.job.id);
                intent.putExtras(extras);
                // Started from the context given to the constructor, not from the row's context.
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    public int getViewTypeCount() {
        return 1;
    }


}
