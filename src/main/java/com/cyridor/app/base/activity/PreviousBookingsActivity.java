/*
 * Lists the user's completed bookings and opens the ride tracker for the one tapped. While
 * resumed, it listens to the job session. If the session is stale, it requests a poll and shows a
 * loading panel until a type 1 job change arrives, then refreshes the list. updateViews chooses
 * among the loading, empty, list and not-logged-in panels from the login state, the loading flag
 * and the job count.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridor.app.adapters.ActiveJobAdapter;
import com.cyridor.app.account.JobChangeListener;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.RoutedJob;

import java.util.ArrayList;

public class PreviousBookingsActivity extends Activity implements JobChangeListener {
	private CyriDorAppBase app;
    private ListView jobListView = null;
    ActiveJobAdapter bookingAdapter = null;
    /**
     * True from a poll request in onResume until the next type 1 job change.
     */
    private boolean loading = false;

	private void updateViews() {
    	if (!app.getSession().isLoggedIn()) {
    		findViewById(R.id.notLoggedInLinearLayout).setVisibility(View.VISIBLE);
    	} else {
            // For example, with loading false and three jobs only the list shows; with loading
            // false and no jobs the no-jobs panel shows; with loading true both are hidden behind
            // the loading panel.
            ArrayList<TrackedJob> jobs = app.getJobController().getJobSession().getCompleteJobs();
            bookingAdapter.setJobs(jobs);
            findViewById(R.id.loadingLinearLayout).setVisibility(
            		(loading ? View.VISIBLE : View.GONE));
            findViewById(R.id.noJobsLinearLayout).setVisibility(
            		(!loading && jobs.isEmpty() ? View.VISIBLE : View.GONE));
            findViewById(R.id.jobListView).setVisibility(
            		(loading || jobs.isEmpty() ? View.GONE : View.VISIBLE));
    	}
	}
	
    @Override
    public final void onJobChanged(int type, long jobId) {
        switch(type){
        case 1:
        	loading = false;
        	updateViews();
            break;
        }
    }
    
	@Override public void onCreate(Bundle savedInstantState) {
		super.onCreate(savedInstantState);
		this.app = (CyriDorAppBase) this.getApplicationContext();
		ColorDrawable backgroundDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(backgroundDrawable);
		setContentView(R.layout.activity_booked_rides);
		
		bookingAdapter = new ActiveJobAdapter(this);
		
		jobListView = ((ListView) findViewById(R.id.jobListView));
		jobListView.setAdapter(bookingAdapter);
		jobListView.setOnItemClickListener(
		new AdapterView.OnItemClickListener() { 
			@Override public final void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
				// Reads the job from the list's adapter at the tapped position and passes its id
				// to the tracker under "jobid".
				ActiveJobAdapter adapter = (ActiveJobAdapter) ((ListView) parent).getAdapter();
				RoutedJob job = adapter.getJob(position);
				Intent intent = new Intent(parent.getContext(), RideTrackerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("jobid", job.id);
                intent.putExtras(bundle);
				startActivity(intent);
		}});
		
		// Both panels start hidden; updateViews shows the not-logged-in one only when the session
		// is not logged in.
		findViewById(R.id.noJobsLinearLayout).setVisibility(View.GONE);
		findViewById(R.id.notLoggedInLinearLayout).setVisibility(View.GONE);
		
		updateViews();
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode){
	    case KeyEvent.KEYCODE_BACK:
	        finish();
	        if(getResources().getBoolean(R.bool.view_animations)){
	                overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
	        }
	        // Returning false after finish skips the default back handling. The slide-out
	        // animation is used only when the view_animations flag is set.
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override public void onPause() {
        // The listener is removed here and added again in onResume, so job events reach the screen
        // only while it is in front.
        app.getJobController().getJobSession().removeListener(this);
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
        app.getJobController().getJobSession().addListener(this);
        if (app.getJobController().getJobSession().isStale()) {
            loading = true;
            app.getJobController().getJobSession().requestPoll();
        }
		updateViews();
	}
}
