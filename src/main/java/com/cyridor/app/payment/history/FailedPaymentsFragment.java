/*
 * Shows the card-pay manager's closed payment records in a list, or an info text when there are
 * none. onCreateView takes the manager from the application, registers this fragment as a
 * listener, builds the adapter and list, and fills them once. onDestroy unregisters the listener.
 * onEvent ignores every event, so the list changes only when refreshContent is called again.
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
import com.cyridor.app.payment.history2.FailedPaymentsAdapter;
import com.cyridor.bluegrass.app.R;

public final class FailedPaymentsFragment extends Fragment implements CardPayListener {
    private CardPayManager user;
    private CyriDorAppBase app;
    private FailedPaymentsAdapter adapter;
    private ListView listView;
    private TextView infoText;

    /**
     * Does nothing until onCreateView has set app. With a null or empty list it hides the list and
     * shows infoText instead.
     */
    public final void refreshContent() {
        if (app != null) {
            if (app.getCardPayManager().getClosedMetas() != null && app.getCardPayManager().getClosedMetas().size() > 0) {
                adapter.setPayments(app.getCardPayManager().getClosedMetas());
                infoText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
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
        // Registration here is paired with removal in onDestroy; keep the two together so the
        // manager stops calling a destroyed fragment.
        this.app.getCardPayManager().addListener(this);

        // Inflated without a parent; the container argument is not used.
        View v = inflater.inflate(R.layout.fragment_failed, null);
        adapter = new FailedPaymentsAdapter(getActivity());
        listView = (ListView) v.findViewById(R.id.failedListView);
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
