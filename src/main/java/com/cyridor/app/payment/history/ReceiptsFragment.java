/*
 * Shows the card-pay manager's active payment records as receipts in a list, or an info text when
 * there are none. onCreateView takes the manager from the application, registers as its listener,
 * builds the adapter and list, and fills them once. onDestroy unregisters the listener. onEvent
 * ignores every event, so content changes only through refreshContent. updateJobStatus finds each
 * receipt row for a job and passes a boolean to its row view.
 */
package com.cyridor.app.payment.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.history2.ReceiptItemView;
import com.cyridor.app.payment.history2.ReceiptsAdapter;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.JobCardPayMeta;

public final class ReceiptsFragment extends Fragment implements CardPayListener {
    private CardPayManager user;
    private CyriDorAppBase app;
    private ReceiptsAdapter adapter;
    private ListView listView;
    private TextView infoText;

    /**
     * Does nothing until onCreateView has set app. A null or empty active list shows infoText and
     * hides the list.
     */
    public final void refreshContent() {
        if (app != null) {
            if (app.getCardPayManager().getActiveMetas() != null && app.getCardPayManager().getActiveMetas().size() > 0) {
                adapter.setReceipts(app.getCardPayManager().getActiveMetas());
                infoText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the row view of every receipt with the given job_id.
     *
     * @param job_id  job whose rows are updated
     * @param outcome value passed to each matching row view
     */
    public final void updateJobStatus(long job_id, boolean outcome) {
        // Scans every adapter position instead of stopping at the first match, so all receipts
        // sharing the job_id get updated.
        for (int match_position = 0; match_position < adapter.getReceipts().size(); match_position++) {
            if (((JobCardPayMeta) adapter.getReceipts().get(match_position)).job_id == job_id) {
                ListView list = listView;
                final int first_position = list.getFirstVisiblePosition();
                // Visible rows span positions first_position through first_position + childCount -
                // 1. For example, first 3 with 4 children covers 3 to 6, and position 5 maps to
                // child 2.
                final int last_root_position = list.getChildCount() + first_position - 1;
                ReceiptItemView view;
                // A visible match uses the row already on screen. An off-screen match gets a new
                // row view from the adapter, with no view passed in for reuse.
                if (match_position >= first_position && match_position <= last_root_position)
                    view = (ReceiptItemView) list.getChildAt(match_position - first_position);
                else
                    view = (ReceiptItemView) list.getAdapter().getView(match_position, null, list);

                view.updateOpening(outcome);
            }
        }
    }

    @Override
    public final void onEvent(int type, Object payload) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.app = (CyriDorAppBase) getActivity().getApplication();
        this.user = this.app.getCardPayManager();
        // Registration is undone in onDestroy; the two must stay paired.
        this.app.getCardPayManager().addListener(this);

        // Inflated without a parent; the container argument is not used.
        View v = inflater.inflate(R.layout.fragment_receipts, null);
        adapter = new ReceiptsAdapter(getActivity());
        listView = (ListView) v.findViewById(R.id.receiptsListView);
        listView.setAdapter(adapter);
        infoText = (TextView) v.findViewById(R.id.infoTextView);

        refreshContent();

        return v;
    }

    @Override
    public final void onDestroy() {
        this.app.getCardPayManager().removeListener(this);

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
