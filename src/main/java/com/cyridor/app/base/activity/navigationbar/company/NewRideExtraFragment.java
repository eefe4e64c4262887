/*
 * A navigation page where the user chooses a vehicle type and sets the passenger count, bag count
 * and a free-text note for the ride data held by the route planner. initView finds the widgets in
 * the activity, then wires listeners that write each seek bar, list selection and text change
 * straight into that shared object and call refreshViews. refreshViews colors any count that
 * exceeds the chosen type's limits. It also switches between a loading spinner, an empty-list
 * message and the vehicle list, based on the fare query manager's caps. The page registers with
 * the fare query manager in initView and unregisters in onDestroy, so caps updates redraw it; the
 * next button advances only after validate passes.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.DataChangeListener;
import com.cyridor.app.account.VehicleTypeInfo;
import com.cyridor.app.adapters.VehicleTypeAdapter;
import com.cyridor.app.adapters.VehicleTypeListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;

public final class NewRideExtraFragment extends NavigationPage implements DataChangeListener {

    TextView routeInfoText, bagAmountText, infoText, passengerAmountText, noVehiclesTextView;
    Button infoEditButton;
    SeekBar passengerSeekBar, bagSeekBar;
    private EditText infoEditText;
    private VehicleTypeAdapter vehicleTypeAdapter;
    private FrameLayout vehicleTypeListFrame;
    private LinearLayout passengersBagsLayout;
    private ListView vehicleTypeListView;
    private ProgressBar vehicleTypeListProgress;

    CyriDorAppBase app;
    /**
     * Shared route data taken from the route planner in initView. This page writes its mode
     * (passenger count), index (bag count), provider (chosen vehicle type) and text (note) in
     * place, so other holders of the same object see the edits with no separate save step.
     */
    DateSelection rideRequest;

    private Handler handler;

    /**
     * Created on the first validate call and reused afterwards, so each failure message is set on
     * the same Toast object.
     */
    Toast toast = null;

    public NewRideExtraFragment() {
        super(R.string.extra, R.string.back, R.string.next, R.drawable.button_gray, R.drawable.button_blue, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right, true, true, true);
    }

    /**
     * Example: with a provider of 4 seats and 2 bags, mode 5 with index 3 shows only the passenger
     * message, because the seat check comes first.
     */
    public boolean validate() {
        boolean isValid = false;

        if (toast == null)
            toast = Toast.makeText(app, getResources().getString(R.string.Unknown), Toast.LENGTH_LONG);

        // Without a provider, or while vehicle types are still loading, this reports "no vehicle
        // selected". The checks below run in a fixed order (seats, luggage, a version fitting both), and
        // only the first failure is shown.
        if (!(rideRequest.provider == null || app.getFareQueryManager().getCaps().requesting)) {

            if (rideRequest.mode > rideRequest.provider.seats) {
                toast.setText(getResources().getString(R.string.vehicle_type_error_invalid_passenger_amount));
                toast.show();
            } else if (rideRequest.index > rideRequest.provider.luggage) {
                toast.setText(getResources().getString(R.string.vehicle_type_error_invalid_bag_amount));
                toast.show();
            } else if (!(rideRequest.provider == null || app.getFareQueryManager().getCaps().canSatisfy(rideRequest))) {
                toast.setText(getResources().getString(R.string.vehicle_type_error_invalid_bag_amount_for_passengers));
                toast.show();
            } else {
                isValid = true;
            }

        } else {
            toast.setText(getResources().getString(R.string.vehicle_type_error_no_vehicle_selected));
            toast.show();
        }

        return isValid;
    }

    public void refreshViews() {

        if (!(rideRequest.provider == null)) {

            // A type with seats never keeps a passenger count of zero or below; it is raised to
            // one, matching the passenger bar, whose lowest position means one passenger.
            if (rideRequest.mode <= 0 && rideRequest.provider.seats > 0) {
                rideRequest.mode = 1;
            }

            //Default
            passengerAmountText.setTextColor(getResources().getColor(R.color.brand_text_title));
            bagAmountText.setTextColor(getResources().getColor(R.color.brand_text_title));

            // The checks color the counts independently, so both can be flagged at once; the
            // combination check below only recolors the bag count.
            if (rideRequest.mode > rideRequest.provider.seats) {
                passengerAmountText.setTextColor(Color.parseColor("#bf2121"));
            }
            if (rideRequest.index > rideRequest.provider.luggage) {
                bagAmountText.setTextColor(Color.parseColor("#bf2121"));
            }
            // The passenger and bag mix must fit together in at least one version of the chosen
            // type.
            if (!(rideRequest.provider == null || app.getFareQueryManager().getCaps().canSatisfy(rideRequest))) {
                bagAmountText.setTextColor(Color.parseColor("#bf2121"));
            }

        }

        // Setting the note fires the TextWatcher from initView, which copies the same text back
        // into rideRequest.text and redraws the counter.
        infoEditText.setText(rideRequest.text);
        // For a 12-character note and a limit of 140 the label reads the Info string followed by
        // (12/140).
        infoText.setText(getString(R.string.Info) + " (" + infoEditText.getText().toString().length() + "/" + getResources().getInteger(R.integer.info_max_length) + ")");

        passengerAmountText.setText(Integer.toString(rideRequest.mode));
        bagAmountText.setText(Integer.toString(rideRequest.index));

        if (app.getFareQueryManager().getCaps().requesting) {
            noVehiclesTextView.setVisibility(View.GONE);
            vehicleTypeListView.setVisibility(View.INVISIBLE);
            // Only a visible layout is switched to INVISIBLE, and that state is what the loaded
            // branch below checks, so the seek bars are set up again once loading ends.
            if (passengersBagsLayout.getVisibility() == View.VISIBLE)
                passengersBagsLayout.setVisibility(View.INVISIBLE);

            vehicleTypeListProgress.setVisibility(View.VISIBLE);
        } else {

            if (app.getFareQueryManager().getCaps().vehicleTypes.size() == 0) {
                noVehiclesTextView.setVisibility(View.VISIBLE);
                vehicleTypeListView.setVisibility(View.GONE);

                if (passengersBagsLayout.getVisibility() == View.VISIBLE)
                    passengersBagsLayout.setVisibility(View.INVISIBLE);

            } else {
                noVehiclesTextView.setVisibility(View.GONE);
                vehicleTypeListView.setVisibility(View.VISIBLE);

                // The bars are configured only on the INVISIBLE to VISIBLE transition, so later
                // refreshes caused by drags do not reset the bar ranges or positions.
                if (passengersBagsLayout.getVisibility() == View.INVISIBLE) {
                    int seekbarMax = app.getFareQueryManager().getCaps().getMaxSeats();
                    int seekbarProgress = rideRequest.mode;
                    // The passenger bar is offset by one: with getMaxSeats() of 8 the max is 7,
                    // and a mode of 3 gives progress 2.
                    passengerSeekBar.setMax(seekbarMax - 1);
                    passengerSeekBar.setProgress(seekbarProgress - 1);

                    seekbarMax = app.getFareQueryManager().getCaps().getMaxLuggage();
                    seekbarProgress = rideRequest.index;
                    // The bag bar has no offset: progress runs from 0 to getMaxLuggage() bags.
                    bagSeekBar.setMax(seekbarMax);
                    bagSeekBar.setProgress(seekbarProgress);

                    passengersBagsLayout.setVisibility(View.VISIBLE);
                }
            }

            vehicleTypeListProgress.setVisibility(View.GONE);
        }

        // Sorting runs on every refresh, including each seek bar step and each caps update.
        vehicleTypeAdapter.sortItems();

    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt("bagAmount", rideRequest.index);
        bundle.putInt("passengerAmount", rideRequest.mode);
        bundle.putString("infoEditTextString", infoEditText.getText().toString());
        return bundle;
    }

    @Override
    public void restoreState(Bundle data) {
        // Passes the bundle to setPendingState, then rebuilds the view, so initView overwrites the
        // counts and note in rideRequest with the saved values.
        setPendingState(data);
        initView(data);
    }

    /**
     * Initializes the overall view state
     */
    @Override
    public void initView(Bundle data) {
        // When not attached, app, rideRequest and all views stay unset; refreshViews and validate
        // depend on them.
        if (getActivity() == null)
            return;
        app = (CyriDorAppBase) getActivity().getApplication();
        rideRequest = app.getRoutePlanner().getRouteData();

        getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forwardAction(1, null);
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // app.validateBooking runs only after this page's checks pass, and before the page
                // moves on.
                if (validate()) {
                    app.validateBooking();
                    forwardAction(0, getPrevious());
                }
            }
        });

        handler = new Handler();

        // Views are looked up in the activity's hierarchy rather than in the view returned by
        // onCreateView, so the inflated layout must already be attached when initView runs.
        vehicleTypeListFrame = (FrameLayout) getActivity().findViewById(R.id.vehicleTypeListFrameLayout);
        routeInfoText = (TextView) getActivity().findViewById(R.id.routeInfoTextView);
        bagAmountText = (TextView) getActivity().findViewById(R.id.bagAmountTextView);
        infoEditButton = (Button) getActivity().findViewById(R.id.infoEditButton);
        passengerSeekBar = (SeekBar) getActivity().findViewById(R.id.passengerAmountSeekBar);
        bagSeekBar = (SeekBar) getActivity().findViewById(R.id.bagAmountSeekBar);
        infoText = (TextView) getActivity().findViewById(R.id.infoTextView);
        infoEditText = (EditText) getActivity().findViewById(R.id.infoEditText);
        passengersBagsLayout = (LinearLayout) getActivity().findViewById(R.id.passengersBagsLinearLayout);
        passengerAmountText = (TextView) getActivity().findViewById(R.id.passengerAmountTextView);
        vehicleTypeListView = (ListView) getActivity().findViewById(R.id.vehicleTypeListView);
        vehicleTypeListProgress = (ProgressBar) getActivity().findViewById(R.id.vehicleTypeListProgressBar);
        vehicleTypeListProgress.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.brand_background_overlay), PorterDuff.Mode.MULTIPLY);
        noVehiclesTextView = (TextView) getActivity().findViewById(R.id.vehicleTypeListTextView);

        passengerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Adding one undoes the bar's offset. Only user drags update the model, so the
                    // setProgress calls in refreshViews do not feed back into this listener.
                    rideRequest.mode = Math.round(progress) + 1;
                    refreshViews();
                }
            }
        });

        bagSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bag bar has no offset, so progress equals the bag count.
                    rideRequest.index = Math.round(progress);
                    refreshViews();
                }
            }
        });

        vehicleTypeAdapter = new VehicleTypeAdapter(getActivity(), new VehicleTypeListener() {
            @Override
            public void onVehicleTypeSelected(VehicleTypeInfo vehicleType) {

                // Storing the selection as provider lets refreshViews and validate check the
                // counts against its seats and luggage.
                rideRequest.provider = vehicleType;
                refreshViews();
            }
        }, app.getFareQueryManager().getCaps().fareInfos, rideRequest);

        vehicleTypeListView.setItemsCanFocus(true);
        vehicleTypeListView.setAdapter(vehicleTypeAdapter);

        vehicleTypeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press the parent is told not to intercept touches, so gestures stay
                        // with the list; release gives them back to the parent.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Every event is passed to the list directly and reported as consumed.
                v.onTouchEvent(event);
                return true;
            }
        });

        infoEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change copies the whole text into rideRequest.text and updates the length
                // counter.
                rideRequest.text = infoEditText.getText().toString();
                infoText.setText(getString(R.string.Info) + " (" + infoEditText.getText().toString().length() + "/" + getResources().getInteger(R.integer.info_max_length) + ")");
            }

        });

        infoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoEditText.requestFocus();
            }
        });


        // Saved values replace the counts and note in rideRequest. The TextWatcher is already
        // attached here, so setting the note also copies it into rideRequest.text.
        if (data != null) {
            rideRequest.index = data.getInt("bagAmount");
            rideRequest.mode = data.getInt("passengerAmount");
            bagAmountText.setText(Integer.toString(data.getInt("bagAmount")));
            passengerAmountText.setText(Integer.toString(data.getInt("passengerAmount")));
            infoEditText.setText(data.getString("infoEditTextString"));
        }

        // While registered, each caps update reaches onDataChanged and redraws the page.
        app.getFareQueryManager().addUpdateListener(this);
        app.isRouteValid();

        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_new_ride_extra, null);
        return view;

    }

    @Override
    public void onDataChanged() {
        refreshViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy leaves the fare query manager no reference to this
        // page after destruction.
        app.getFareQueryManager().removeUpdateListener(this);
        super.onDestroy();
    }
}
