/*
 * Shows the logged-in account's tracked jobs whose job has no status set, switching between a list
 * and an info message. It mirrors the active bookings screen with the filter inverted and a
 * ClosedJobAdapter in place of the recent adapter. onCreateView stores the application, binds the
 * adapter to the list, then calls refreshBookings. refreshBookings filters the job session's
 * getCompleteJobs list and sets which view is visible.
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
import com.cyridor.app.adapters.ClosedJobAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;

import java.util.ArrayList;

public final class ClosedBookingsFragment extends Fragment {

    private ClosedJobAdapter adapter;
    private ListView listView;
    private TextView infoText;

    private CyriDorAppBase app;

    /**
     * Stays a no-op until onCreateView has stored app, and while the session is logged out.
     */
    public final void refreshBookings() {
        if ((app != null) && (app.getSession().isLoggedIn())) {
            ArrayList<TrackedJob> recentAccountJobs = app.getJobController().getJobSession().getCompleteJobs();
            ArrayList<TrackedJob> closedRecentAccountJobs = new ArrayList<>();

            // keep only the jobs that are no longer active
            for (TrackedJob tj : recentAccountJobs) {
                if (!tj.job.isStatusSet()) {
                    closedRecentAccountJobs.add(tj);
                }
            }

            // With no match, setJobs is not called, so the adapter keeps its previous rows behind
            // the hidden list; for example two jobs that both have a status set show only the info
            // text.
            if (closedRecentAccountJobs.size() > 0) {
                adapter.setJobs(closedRecentAccountJobs);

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
        // Set before refreshBookings runs below, or that call sees a null app and skips the
        // update.
        app = (CyriDorAppBase) getActivity().getApplication();
        final View root = inflater.inflate(R.layout.fragment_bookings_closed, null);

        adapter = new ClosedJobAdapter(getActivity());

        listView = (ListView) root.findViewById(R.id.closedBookingsListView);
        listView.setAdapter(adapter);

        infoText = (TextView) root.findViewById(R.id.infoTextView);

        // Runs after the adapter, list and info text are assigned, since refreshBookings uses all
        // three.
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
