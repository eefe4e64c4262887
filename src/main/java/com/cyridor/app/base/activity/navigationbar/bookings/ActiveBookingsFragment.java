/*
 * Shows the logged-in account's tracked jobs whose job has a status set, switching between a list
 * and an info message. onCreateView stores the application, binds the list to a RecentAdapter,
 * then calls refreshBookings. refreshBookings reads the job session's getCompleteJobs list,
 * filters it, hands the matches to the adapter and sets which of the two views is visible.
 */
package com.cyridor.app.base.activity.navigationbar.bookings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.adapters.RecentAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;

import java.util.ArrayList;

public final class ActiveBookingsFragment extends Fragment {

    private RecentAdapter adapter;
    private ListView listView;
    private TextView infoText;

    private CyriDorAppBase app;

    /**
     * Does nothing until onCreateView has stored app, or while the session is logged out, so an
     * earlier call leaves the views untouched. A later call filters the session's current list
     * again.
     */
    public final void refreshBookings() {
        if ((app != null) && (app.getSession().isLoggedIn())) {
            ArrayList<TrackedJob> trackedJobs = app.getJobController().getJobSession().getCompleteJobs();
            ArrayList<TrackedJob> activeRecentAccountJobs = new ArrayList<>();
            // keep only the jobs that are still active
            for (TrackedJob tj : trackedJobs) {
                if (tj.job.isStatusSet()) {
                    activeRecentAccountJobs.add(tj);
                }
            }

            // With no match the adapter keeps its previous rows and only visibility changes, so
            // the list is hidden rather than emptied; for example three jobs, none with a status
            // set, show just the info text.
            if (activeRecentAccountJobs.size() > 0) {
                adapter.setRecents(activeRecentAccountJobs);

                infoText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            else {
                infoText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // app must be assigned before refreshBookings below, otherwise that call sees null and
        // skips the update.
        app = (CyriDorAppBase) getActivity().getApplication();
        final View root = inflater.inflate(R.layout.fragment_bookings_active, null);

        adapter = new RecentAdapter(getActivity());

        listView = (ListView) root.findViewById(R.id.activeBookingsListView);
        listView.setAdapter(adapter);

        infoText = (TextView) root.findViewById(R.id.infoTextView);

        // Placed after the adapter and both views are assigned, because refreshBookings
        // dereferences all three.
        refreshBookings();

        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
