/*
 * Shows the providers from the app's current fare query as a selectable list, filtered by
 * affiliation, and switches between loading, empty and error panels. initView sets up the list
 * adapter and registers this page as a listener on the fare query manager and the route planner.
 * Each callback from those, and initView itself, calls refreshView, which rebuilds the list from
 * the query's state at that moment. Picking a provider stores its id in a static field of
 * NewRideFragmentActivity and calls forwardAction with 0 and the previous page. onDestroy removes
 * the two listeners that initView added.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.app.account.FareOption;
import com.cyridor.app.account.QueryListener;
import com.cyridor.app.account.RouteListener;
import com.cyridor.app.adapters.JobSelectListener;
import com.cyridor.app.adapters.ProviderListAdapter;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.NewRideFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;

import java.util.ArrayList;
import java.util.List;

public final class CompanyFragment extends NavigationPage implements JobSelectListener, QueryListener, RouteListener {
    private CyriDorAppBase cyriDorApp;
    private ListView providerListView;
    private ProviderListAdapter providerAdapter;
    /**
     * Set by refreshView when any fare option has a nonzero affiliate. It drives the filtering and
     * decides whether the unbranded "no booking" message appears.
     */
    boolean hasFilteredCompanies = false;

    public CompanyFragment() {
        super(R.string.Company, R.string.back, -1, R.drawable.button_gray, R.drawable.button_blue, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right, true, true, true);
    }

    /**
     * Reads status, items and timestamp from the fare query state and job data from the route
     * planner. It pushes a filtered list into the adapter and then shows one set of panels.
     */
    private void refreshView() {
        try {
            // The fare query is sent by the page before this one (validateBooking), so the
            // results are drawn as they stand; the listener callbacks redraw when new data arrives.
            boolean nothingShown = false;

            if (!nothingShown && providerAdapter != null) {
                List<FareOption> options = cyriDorApp.getFareQueryManager().getState().getItems();

                // only state 0 has results to list
                if (cyriDorApp.getFareQueryManager().getState().getStatus() != 0) {
                    options = new ArrayList<>();
                }

                // Cleared before each scan so that a result from an earlier refresh does not
                // decide this one's filtering or messages.
                hasFilteredCompanies = false;

                for (int i = 0; i < options.size(); i++) {
                    FareOption fo = options.get(i);

                    if (fo.provider.affiliate != 0) {
                        hasFilteredCompanies = true;
                    }
                }

                // When any option is affiliated, options with affiliate 0 are dropped. For ids
                // [0, 5, 7], a branded app with affiliationId 5 keeps [5] and an unbranded app
                // keeps [5, 7]. If every id is 0, the list is left unchanged.
                if (hasFilteredCompanies) {
                    List<FareOption> newList = new ArrayList<>();

                    for (int i = 0; i < options.size(); i++) {
                        FareOption fo = options.get(i);

                        if (fo.provider.affiliate != 0) {
                            if (AppConfig.isBranded) {
                                if (fo.provider.affiliate == AppConfig.affiliationId) {
                                    newList.add(fo);
                                }
                            } else {
                                newList.add(fo);
                            }
                        }
                    }

                    options = newList;
                }
                // The adapter also gets the query timestamp, whether the route has a start, and
                // whether the route data is active, along with the filtered options.
                providerAdapter.setItems(options, cyriDorApp.getFareQueryManager().getState().getTimestamp(), cyriDorApp.getRoutePlanner().hasStart(), cyriDorApp.getRoutePlanner().getRouteData().isActive());
                int queryState = cyriDorApp.getFareQueryManager().getState().getStatus();
                boolean jobIsValid = cyriDorApp.getRoutePlanner().hasStart();

                // Every panel is first set back to its default, info text shown and the rest
                // hidden, so only the branches below decide what differs on this refresh.
                this.getActivity().findViewById(R.id.companyInfoTextView).setVisibility(View.VISIBLE);
                this.getActivity().findViewById(R.id.noAffiliatedTextView).setVisibility(View.GONE);
                this.getActivity().findViewById(R.id.noProvidersLinearLayout).setVisibility(View.GONE);
                this.getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
                this.getActivity().findViewById(R.id.errorPopInLinearLayout).setVisibility(View.GONE);

                // Status 1 shows the loading panel. Any status other than 0 or 1 leaves only the
                // info text over the empty list that was set above.
                if (queryState == 1) {
                    this.getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.VISIBLE);
                } else if (queryState == 0) {
                    // With no active entries in the adapter, the no-providers panel replaces the
                    // info text. Otherwise the adapter's showActive flag selects the no-affiliated
                    // notice.
                    if (providerAdapter != null && providerAdapter.getActiveCount() == 0) {
                        this.getActivity().findViewById(R.id.noProvidersLinearLayout).setVisibility(View.VISIBLE);
                        this.getActivity().findViewById(R.id.companyInfoTextView).setVisibility(View.GONE);
                    } else if (providerAdapter != null && providerAdapter.showActive) {
                        this.getActivity().findViewById(R.id.noAffiliatedTextView).setVisibility(View.VISIBLE);
                        this.getActivity().findViewById(R.id.companyInfoTextView).setVisibility(View.GONE);
                    }

                    // Only unbranded apps with a valid job and no affiliated options get this
                    // message. A pickup time set for later selects the prebooking text over the
                    // direct-booking text.
                    if (!AppConfig.isBranded && jobIsValid && !hasFilteredCompanies) {
                        TextView tv = (TextView) this.getActivity().findViewById(R.id.errorPopInTextView);

                        if (cyriDorApp.getRoutePlanner().getRouteData().isActive()) {
                            tv.setText(R.string._no_prebooking);
                        } else {
                            tv.setText(R.string.no_direct_booking_info);
                        }

                        this.getActivity().findViewById(R.id.errorPopInLinearLayout).setVisibility(View.VISIBLE);
                        this.getActivity().findViewById(R.id.companyInfoTextView).setVisibility(View.GONE);
                    } else if (!jobIsValid) {
                        TextView tv = (TextView) this.getActivity().findViewById(R.id.errorPopInTextView);
                        tv.setText(R.string.booker_error_incomplete_job);
                        this.getActivity().findViewById(R.id.errorPopInLinearLayout).setVisibility(View.VISIBLE);
                        this.getActivity().findViewById(R.id.companyInfoTextView).setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelect(long ID) {
        // The id is kept in a static field, so the activity can read it after this page is left.
        NewRideFragmentActivity.lastRideId = ID;
        forwardAction(0, getPrevious());
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Without an attached activity nothing is set up. No listeners are registered and
        // refreshView is not called.
        if (this.getActivity() == null) {
            return;
        }

        try {
            cyriDorApp = (CyriDorAppBase) getActivity().getApplication();

            getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardAction(1, null);
                }
            });

            // The right button is given no action on this page.
            getRightButton().setOnClickListener(null);

            providerAdapter = new ProviderListAdapter(cyriDorApp, getActivity());

            providerAdapter.setListener(this);

            providerListView = (ListView) getActivity().findViewById(R.id.providerListView);
            providerListView.setAdapter(providerAdapter);
            providerListView.setItemsCanFocus(true);

            // Branded apps replace the empty-list text with the outside-service-area message.
            if (AppConfig.isBranded) {
                TextView providerTV = (TextView) ((TextView) this.getActivity().findViewById(R.id.noProvidersTextView));
                providerTV.setText(R.string._outside_service_area);
            }

            // These registrations are what make refreshView run on new fares and route changes.
            // onDestroy removes both.
            cyriDorApp.getFareQueryManager().addListener(this);
            cyriDorApp.getRoutePlanner().addListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even if setup above threw. refreshView catches its own exceptions and skips the
        // list work while providerAdapter is null.
        this.refreshView();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The saved bundle is handed to setPendingState before the view is rebuilt through
        // initView.
        setPendingState(savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    public Bundle saveState() {
        // Nothing is written, so a restore rebuilds everything from the fare query and route
        // planner state.
        Bundle savedInstanceState = new Bundle();
        return savedInstanceState;
    }

    @Override
    public void onRouteChanged() {
        refreshView();
    }

    @Override
    public void onFaresChanged() {
        refreshView();
    }

    @Override
    public void onQueryReset() {
        refreshView();
    }

    @Override
    public void onProvidersReceived() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_new_ride_company, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cyriDorApp.getFareQueryManager().removeListener(this);
        cyriDorApp.getRoutePlanner().removeListener(this);
    }
}
