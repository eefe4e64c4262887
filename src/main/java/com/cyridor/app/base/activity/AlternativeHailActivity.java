/*
 * Lets the user pick a pickup point by panning a map, and optionally hail one vehicle chosen from
 * the live markers. A 333 ms loop calls onMapIdle, which spaces out reverse lookups through
 * moveRunnable; onReverseResult fills the address field and returns the screen to mode 2. The
 * confirm buttons store the pickup stop in the route planner, onStateChanged then calls
 * validateBooking, and onFaresChanged either opens HailFragmentActivity or sends an offer through
 * hailTaxi. Offer progress moves across three pages by showPage and refreshJobStatus, using the
 * static MapState selection, mode, currentPage and the offer fields. Most listeners are added in
 * onResume and removed in onPause, while the offer monitor listener lives from onCreate to
 * onDestroy.
 */
package com.cyridor.app.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridor.app.account.ChangeListener;
import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.app.account.DriverListener;
import com.cyridor.app.account.OfferListener;
import com.cyridor.app.account.QueryListener;
import com.cyridor.app.account.RouteListener;
import com.cyridor.app.account.UpdateListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.route.RouteTrack;
import com.cyridor.app.map.VehicleController;
import com.cyridor.app.map.VehicleMarker;
import com.cyridor.app.map.VehicleMarkerManager;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.PointNode;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.Driver;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.OfferReply;
import com.cyridor.devicetracker.datatypes.OfferStatus;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.geocode.GeocodeCallback;
import com.cyridor.geocode.GeocoderService;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.geocode.LocationObserver;
import com.cyridor.geocode.RouteObserver;
import com.cyridor.map.VehicleInfoWindowAdapter;
import com.cyridor.map.MapController;
import com.cyridor.map2.MapEvent;
import com.cyridor.map2.MapEventListener;
import com.cyridor.map2.MapState;
import com.cyridor.vehicleicons.VehicleIcon;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlternativeHailActivity extends FragmentActivity implements
        QueryListener, RouteListener, OfferListener, UpdateListener, ChangeListener, GeocodeCallback,
        LocationObserver, RouteObserver {

    /**
     * Reset to false in onCreate. When it is true, a return from request code 2 in
     * onActivityResult finishes this activity as well.
     */
    public static boolean finishOnResult = false;

    CyriDorAppBase app;

    MapController map;

    private ImageView startPinView;
    private ImageView endPinView;
    private Button favoriteButton;
    private Button editButton;
    EditText addressEditText;
    private Button editAddressButton;
    private Button pickMeUpHereButton;
    private Button hailThisTaxiButton;
    private Button navigationBarButtonLeft;
    private LinearLayout vehicleInfoLayout;
    /**
     * Map centre last accepted by onMapIdle. It is also the position given to any pickup stop
     * built from selectedAddress. It starts at 0,0 in onCreate.
     */
    GeoPoint selectedLocation;
    /**
     * Address from the last reverse lookup, search result or stored stop. The confirm buttons
     * overwrite its first line with the typed text and blank every later line before storing it.
     */
    Address selectedAddress;
    /**
     * Set to this activity in onCreate and passed to every reverse lookup, so results come back
     * through onReverseResult.
     */
    GeocodeCallback addressListener;

    /**
     * Last value given to setMode. onMapIdle, onReverseResult and onBackPressed read it to avoid
     * repeating a mode or to block the back key in mode 5.
     */
    int mode;

    private boolean editing;

    @Override
    public final void onQueryReset() {

    }

    @Override
    public final void onFaresChanged() {
        // Runs when the fare answer for validateBooking comes (or a recent one is reused).
        // selectedVehicleKey is zero when no vehicle is selected. Otherwise it holds the company and
        // vehicle ids combined by VehicleStatus.combine.
        if (MapState.selectedVehicleKey == 0) {
            // Request code 2, so onActivityResult re-enables the screen and may finish this
            // activity when the booking screen returns.
            startActivityForResult(new Intent(this, HailFragmentActivity.class), 2);
            if (getResources().getBoolean(R.bool.view_animations)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (MapState.selectedVehicleKey != 0) {
            // Mode 2 dismisses the progress dialog that mode 4 opened before validateBooking, then
            // the offer goes to the selected vehicle.
            setMode(2);
            hailTaxi();
        }
    }

    /**
     * Self-rescheduling 333 ms loop that calls onMapIdle. It is started in onResume and removed in
     * onPause.
     */
    Handler refreshHandler;
    Runnable refreshRunnable;
    /**
     * Created in onCreate. moveRunnable queues reverse lookups on it.
     */
    GeocoderService geocoder;

    /**
     * Runs a single delayed reverse lookup. onMapIdle removes any pending run before posting, so
     * only the latest centre is looked up.
     */
    private Handler moveHandler;
    private Runnable moveRunnable;

    /**
     * Built in onCreate over the tracker data and the map. MARKER_CLICKED searches its markers for
     * the clicked overlay.
     */
    VehicleMarkerManager markerManager;
    private VehicleController vehicleController;
    /**
     * Two-point line from the selected vehicle marker to the map centre, rebuilt by updateRoute
     * and emptied in mode 0.
     */
    private RouteTrack routeLine;

    /**
     * Route data object taken from the route planner in onCreate. onOfferSent resets it.
     */
    private DateSelection rideOptions;

    /**
     * True means selectedAddress differs from the stored pickup stop, so a confirm must store it
     * first (mode 3) and wait for onStateChanged. False means stop 0 already matches and a confirm
     * proceeds at once.
     */
    boolean manualAddress = true;
    /**
     * Set when the map was centred on a known address, from a search or an existing stop. The next
     * onMapIdle tick reuses selectedAddress instead of geocoding, then clears the flag.
     */
    private boolean addressFromSearch = false;
    /**
     * Set by either confirm button and consumed by onStateChanged when state 2 arrives.
     */
    boolean addressConfirmed = false;

    /**
     * Index of the stop this screen edits. onCreate sets it to 0, the pickup stop.
     */
    int addressIndex;
    private ProgressDialog progressDialog;

    /**
     * Recomputed by refreshPage from MapState.selectedVehicleKey and cleared on page 0. hailTaxi
     * and refreshJobStatus read it for the company and vehicle ids.
     */
    VehicleStatus selectedVehicle;

    int pendingStatus = 0;
    int pendingDetail = 0;

    /**
     * offerId is non-zero while an offer is outstanding. replyCode is 0 while unresolved, 1 on
     * success, 3 when the offer is no longer current and 11 when sending failed; other values come
     * from the vehicle's reply.
     */
    int offerId = 0;
    long jobId = 0;
    int replyCode = 0;

    /**
     * Stays -1 until the first showPage, so refreshPage skips every page case before then.
     */
    public int currentPage = -1;

    /**
     * Index equals page number: 0 is the default layout, 1 the pending offer and 2 the result.
     * onCreate fills both arrays.
     */
    LinearLayout[] pageLayouts = new LinearLayout[3];
    LinearLayout[] pageBottomLayouts = new LinearLayout[3];

    /**
     * Set when hailTaxi had to open sign-in. onResume retries the hail once the session is logged
     * in.
     */
    boolean hailAfterSignIn = false;

    /**
     * Shows the top and bottom layouts whose index equals page and hides the rest. Map gestures
     * are allowed only on page 0. Callers pass 0, 1 or 2, and refreshPage then applies that page,
     * where page 0 also resets all offer state.
     */
    final void showPage(final int page) {
        currentPage = page%pageLayouts.length;
        if (page!=0)
            map.setGesturesEnabled(false);
        else map.setGesturesEnabled(true);
        for (int i=0; i<pageLayouts.length; i++)
        {
            pageLayouts[i].setVisibility(i==page?View.VISIBLE:View.GONE);
            pageBottomLayouts[i].setVisibility(i==page?View.VISIBLE:View.GONE);
        }
        refreshPage();
    }

    /**
     * Sends an offer for the current route to selectedVehicle. It does nothing while a job is
     * already pending or no vehicle is resolved. A user who is not logged in is sent to sign-in
     * instead.
     */
    final void hailTaxi() {
        if (app.getSession().isLoggedIn()) {
            if (!app.getJobController().isJobPending() && selectedVehicle != null) {
                RoutedJob job = RoutedJob.createEmpty();

                job.account.tcat = 18;

                // Fixed ride tags of one passenger and no bags, stored as JSON text in
                // job.extra.tags.
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("passengers", 1);
                    parameters.put("bags", 0);
                } catch (JSONException e) {
                }
                job.extra.tags = parameters.toString();

                // The route comes from the navigator. Its start text is replaced by the pickup
                // node description with line breaks joined, so "1 Main St\nTown" becomes "1 Main
                // St, Town".
                job.route = app.getRoutePlanner().getNavigator().getRoute();
                StopHolder stop = app.getRoutePlanner().getStop(0);
                if (stop.hasNode()) {
                    job.route.fromText = stop.getNode().describe().replace("\n", ", ");
                }

                // refreshPage fills selectedVehicle from selectedVehicleKey; a vehicle gone from the
                // feed leaves it null, and then nothing is sent.
                app.getJobController().requestOfferJob(selectedVehicle.companyId, selectedVehicle.vehicleId, job, this);
                // Page 1 is the pending view. refreshPage there polls refreshJobStatus until a
                // reply code appears.
                showPage(1);
            }
        } else {
            startActivity(new Intent(this, SignInFragmentActivity.class));
            if (getResources().getBoolean(R.bool.view_animations)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // The flag is set after the sign-in screen starts. onResume of this activity then
            // calls hailTaxi again if the session is logged in.
            hailAfterSignIn = true;
        }
    }

    @SuppressWarnings("static-access")
    private void refreshJobStatus() {
        // Cancelling is possible only while an offer id is held.
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setEnabled(offerId != 0);
        // replyCode is resolved only once while it is still 0. An offer that is no longer the
        // current one counts as result 3, and any non-zero result moves to the result page.
        if (offerId != 0 && replyCode == 0) {
            // The monitor's pending state names the offer it tracks. It can hold replies from
            // several vehicles, looked up by company and vehicle id.
            OfferStatus os = app.getJobController().getBookingHub().getOfferMonitor().getPendingState();
            if (offerId == os.offerId) {
                // With no resolved vehicle the reply is null, so replyCode stays 0 and the next
                // call tries again.
                OfferReply reply = selectedVehicle != null ? os.findReply(selectedVehicle.companyId, selectedVehicle.vehicleId) : null;
                if (reply != null) {
                    replyCode = reply.replyCode;
                    this.jobId = os.jobId;
                }
            } else {
                this.replyCode = 3;
            }
            if (replyCode != 0) {
                // Any resolved code, success or not, moves to the result page, whose text
                // refreshPage picks from replyCode.
                showPage(0x02);
            }
        }
    }

    /**
     * Modes 0, 1 and 2 dismiss the progress dialog. Modes 3 and 4 show it, and only when none is
     * showing, so repeated calls never stack dialogs.
     */
    public final void setMode(int mode) {

        boolean hide = false;

        switch (mode) {

            // Map is moving: the route line is emptied and all input is locked behind the
            // "updating" text until a reverse lookup result arrives.
            case 0:
                if (editing) {
                    editing = false;
                }
                routeLine.getPoints().clear();
                this.map.updatePolyline(routeLine.getPoints());
                map.setGesturesEnabled(true);
                addressEditText.setText(getResources().getString(R.string.updating_ppp));
                addressEditText.setEnabled(false);
                pickMeUpHereButton.setEnabled(false);
                hailThisTaxiButton.setEnabled(false);
                editAddressButton.setEnabled(false);
                hide = true;
                break;
            // A lookup is running. Only the vehicle labels are refreshed, and the inputs stay
            // locked from mode 0.
            case 1:
                vehicleController.refreshLabels();
                hide = true;
                break;
            // Editable state after a result: the route is redrawn, the cursor goes to the end of
            // the text, and all three buttons are enabled.
            case 2:
                updateRoute();
                map.setGesturesEnabled(true);
                addressEditText.setEnabled(true);
                addressEditText.setSelection(addressEditText.getText().length());
                if (!editing) {
                    editing = true;

                }
                pickMeUpHereButton.setEnabled(true);
                hailThisTaxiButton.setEnabled(true);
                editAddressButton.setEnabled(true);
                editAddressButton.setText(getResources().getString(R.string.fa_pencil));

                map.setGesturesEnabled(true);
                editButton.setVisibility(View.VISIBLE);
                refreshPage();
                hide = true;
                break;
            // Modes 3 and 4 behave the same here. The confirm buttons use 3 while a new pickup
            // stop is stored, and onStateChanged uses 4 before validateBooking.
            case 3:
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(AlternativeHailActivity.this, "",
                            this.getResources().getString(R.string.processing_ppp), true, true);
                }
                map.setGesturesEnabled(false);
                pickMeUpHereButton.setEnabled(false);
                hailThisTaxiButton.setEnabled(false);
                break;
            case 4:
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(AlternativeHailActivity.this, "",
                            this.getResources().getString(R.string.processing_ppp), true, true);
                }
                map.setGesturesEnabled(false);
                pickMeUpHereButton.setEnabled(false);
                hailThisTaxiButton.setEnabled(false);
                break;
            // Address-edit look with a check mark and both confirm buttons hidden. It falls into
            // default and leaves hide false, so an open dialog stays.
            case 5:
                map.setGesturesEnabled(false);
                editAddressButton.setText(this.getResources().getString(R.string.fa_check));
                addressEditText.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                hailThisTaxiButton.setVisibility(View.GONE);
                pickMeUpHereButton.setVisibility(View.GONE);
            default:
                break;
        }
        this.mode = mode;
        // The reference is cleared only when the dialog was still showing. A dialog dismissed by
        // the user stays referenced until modes 3 or 4 open a new one.
        if (hide && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Builds a stop for the looked-up point to set the favourite star and the address text. The
     * stop itself is not stored in the route planner here.
     */
    @SuppressWarnings("static-access")
    @Override
    public final void onReverseResult(Address address, GeoPoint point, Object object) {
        StopHolder stop = new StopHolder(this.addressIndex);
        if (address != null) {
            // A result at exactly the stored pickup's coordinates keeps the stored address and
            // clears manualAddress, so a confirm skips storing it again. Any other point counts as
            // a new address.
            StopHolder previous = this.app.getRoutePlanner().getStop(0);
            try {
                if (previous != null) {
                    Address previousAddress = previous.getNode().asStop().getAddress();

                    if (address.getLatitude() != previousAddress.getLatitude()
                            || address.getLongitude() != previousAddress.getLongitude()) {
                        this.selectedAddress = address;
                        this.manualAddress = true;
                    } else {
                        this.selectedAddress = previousAddress;
                        this.manualAddress = false;
                    }
                } else {
                    this.selectedAddress = address;
                    this.manualAddress = true;
                }
            } catch (Exception ex) {
                this.selectedAddress = address;
                this.manualAddress = true;
            }
            AddressStop choice = new AddressStop(address);
            choice.getFix().setPosition(point);
            stop.setNode(choice);
        } else {
            // Without an address, only the bare point becomes the stop node.
            stop.setNode(new PointNode(point));
        }
        if (stop.hasNode()) {
            // The star is filled when the point lies near a saved favourite.
            if (this.app.getFavoritesManager().isNearFavorite(stop.getNode().getFix().getPosition())) {
                this.favoriteButton.setText(this.getResources().getString(R.string.fa_star));
            } else {
                this.favoriteButton.setText(this.getResources().getString(R.string.fa_star_o));
            }
            // Address lines are joined with ", " for the single-line field.
            this.addressEditText.setText(GeoUtils.joinAddressLines(
                    stop.getNode().asStop().getAddress(), ", "));

            // Returns to the editable mode, which dismisses any dialog and re-enables input.
            if (mode != 2) {
                setMode(2);
            }
        } else {
            this.addressEditText.setText("");
            if (mode != 2) {
                setMode(2);
            }
        }
    }

    @Override
    public final void onForwardResult(List<Address> arg0) {

    }

    @Override
    public final void onStateChanged(int state) {

        // Submits only after the user pressed a confirm button, and only once state 2 arrives with
        // a pickup stop set. Without a stop it returns to editing. Each press is used once.
        if (this.addressConfirmed) {
            if (state == 2) {
                this.addressConfirmed = false;
                if (this.app.getRoutePlanner().getStop(0).hasNode()) {
                    // Mode 4 shows the progress dialog while fares are checked. The answer arrives
                    // in onFaresChanged.
                    setMode(4);
                    this.app.validateBooking();
                } else {
                    setMode(2);
                }
            }
        }
    }

    @Override
    public final void onOfferSent(int offerId) {
        // A sent offer clears the date selection and the destination stop, and keeps the
        // offer id so refreshJobStatus can resolve the result.
        rideOptions.reset();
        this.app.getRoutePlanner().setStop(null, 1);
        this.offerId = offerId;
    }

    @Override
    public void finish() {
        // pollRunnable re-posts itself without end. It is removed here and in onDestroy, not in
        // onPause.
        pollHandler.removeCallbacks(pollRunnable);
        super.finish();
    }

    /**
     * Time at which the lookup scheduled last would run. A centre change before this time means
     * the map is still moving.
     */
    private long nextMoveDeadline = 0;
    /**
     * Ranges from 0 to 10. Each step adds 200 ms to the lookup delay.
     */
    private int moveBackoff = 0;
    /**
     * Equal to 500 + 200 * moveBackoff, so 500 to 2500 ms.
     */
    private long moveDelay = 0;

    /**
     * Runs on each 333 ms refresh tick. It compares the map centre with selectedLocation and
     * either schedules a reverse lookup, relaxes the backoff, or uses a known address directly.
     */
    public final void onMapIdle() {

        double mapLatitude = map.getCenterLatitude();
        double mapLongitude = map.getCenterLongitude();

        if (!this.addressFromSearch) {
            if (this.selectedLocation.lat != mapLatitude || this.selectedLocation.lon != mapLongitude) {
                // The first change of a drag locks input with the "updating" text. Later ticks in
                // mode 0 skip this.
                if (mode != 0){
                    if (mode != 0) {
                        setMode(0);
                    }
                }
                this.selectedLocation.lat = mapLatitude;
                this.selectedLocation.lon = mapLongitude;

                moveHandler.removeCallbacks(moveRunnable);

                // back off the reverse lookup while the map keeps moving
                if (System.currentTimeMillis() < nextMoveDeadline) {
                    if (moveBackoff < 10) {
                        moveBackoff++;
                    }
                }
                moveDelay = 500 + 200*moveBackoff;
                nextMoveDeadline = System.currentTimeMillis() + moveDelay;

                moveHandler.postDelayed(moveRunnable, moveDelay);
            } else {
                // A still map relaxes the backoff one step per tick, so the next drag starts with
                // a shorter delay.
                if (moveBackoff > 0) {
                    moveBackoff--;
                }
            }
        } else {
            // The centre came from a known address, so no lookup is made. onReverseResult runs at
            // once with selectedAddress at the new centre, and the flag is cleared so later moves
            // geocode again.
            moveHandler.removeCallbacks(moveRunnable);
            this.selectedLocation.lat = mapLatitude;
            this.selectedLocation.lon = mapLongitude;
            onReverseResult(this.selectedAddress, this.selectedLocation, null);
            this.addressFromSearch = false;
        }
    }

    /**
     * Applies the current page, then rebuilds the vehicle panel from MapState.selectedVehicleKey.
     * It runs from showPage, onUpdate, onActivityResult, marker clicks and the close button.
     */
    public final void refreshPage() {

        switch (currentPage) {
            // Page 0 clears all offer state and falls into the page 2 branch. With replyCode now
            // 0, the hidden result page is set to its failure look.
            case 0x00:
                pendingStatus = 0;
                pendingDetail = 0;
                offerId = 0;
                jobId = 0;
                replyCode = 0;
                selectedVehicle = null;
                hailAfterSignIn = false;
            case 0x02:
                Button successButton = (Button) findViewById(R.id.successImageView);
                Button failButton = (Button) findViewById(R.id.failImageView);
                TextView resultTextView = (TextView) findViewById(R.id.resultTextView);
                // A replyCode of 1 is the only success. Any other code shows the failure text,
                // plus a reason line when StatusTextMapper has a string for the code.
                if (replyCode == 1) {
                    resultTextView.setText(R.string.Success_x_);
                    successButton.setVisibility(View.VISIBLE);
                    failButton.setVisibility(View.GONE);
                } else {
                    resultTextView.setText(R.string.Failed);


                    int resId = StatusTextMapper.offerReplyResId(replyCode);
                    if (resId != 0) {
                        resultTextView.setText(resultTextView.getText()+
                                "\n"+getResources().getString(resId));
                    }


                    successButton.setVisibility(View.GONE);
                    failButton.setVisibility(View.VISIBLE);
                }
                break;
            // On the pending page each refresh tries to resolve the offer result.
            case 1:
                refreshJobStatus();
                break;
        }

        // This is recomputed on every refresh from selectedVehicleKey. An id whose device is no
        // longer known hides the vehicle panel.
        if (MapState.selectedVehicleKey!=0) {
            vehicleInfoLayout.setVisibility(View.VISIBLE);
            // Splits the key into the company and vehicle ids that VehicleStatus.combine packed
            // into it.
            int company_id = VehicleStatus.getWholePart(MapState.selectedVehicleKey);
            int vehicle_id = VehicleStatus.getFractionPart(MapState.selectedVehicleKey);
            selectedVehicle = app.getTrackerDataManager().getVehicleLocation(company_id, vehicle_id);
            if (selectedVehicle==null) vehicleInfoLayout.setVisibility(View.GONE);
            else
            {
                updateRoute();

                // Vehicle Number
                ((TextView)findViewById(R.id.vinfo_vehicleid_tv)).setText("#" + Integer.toString(vehicle_id));

                // Callsign
                ((TextView)findViewById(R.id.vinfo_callsign_tv)).setText(selectedVehicle.callsign);

                //Company
                String company_name = DeviceTrackerBase.resolveCompanyName(selectedVehicle, null, app.getTrackerDataManager().getVehicleInfo(company_id));
                TextView company_tv = (TextView)findViewById(R.id.vinfo_company_tv);
                if (company_name!=null) {
                    company_tv.setText(company_name);
                    company_tv.setVisibility(View.VISIBLE);
                }
                else company_tv.setVisibility(View.GONE);

                // Capacity
                JSONObject tags = selectedVehicle.tags;
                // optInt gives 0 for a missing key, so vehicles without a capacity tag hide the
                // capacity row.
                int capacity = tags.optInt("capacity");
                if (capacity>0) {
                    ((TextView)findViewById(R.id.vinfo_capacity_tv)).setText(Integer.toString(capacity));
                    findViewById(R.id.vinfo_capacity_layout).setVisibility(View.VISIBLE);
                }
                else findViewById(R.id.vinfo_capacity_layout).setVisibility(View.GONE);

                // Icon
                String type = tags.optString("type");
                String color = tags.optString("color");
                if (type!=null && color!=null)
                {
                    VehicleIcon icon = app.getTrackerDataManager().getMapProvider().getIcon(type, color);
                    ((ImageView)findViewById(R.id.vinfo_vehicle_image)).setImageBitmap(icon.fullIcon);
                }

                // Driver Image
                if (lastVehicleKey!= MapState.selectedVehicleKey)
                {
                    lastVehicleKey = MapState.selectedVehicleKey;
                    ((FrameLayout)findViewById(R.id.vinfo_driver_image_full)).setVisibility(View.GONE);
                    if (AppConfig.driverPicturesEnabled)
                    {
                        app.getJobController().requestDriver(selectedVehicle.userId, driverListener);
                    }
                }


                // With a vehicle selected, the hail button replaces the pick-me-up button.
                pickMeUpHereButton.setVisibility(View.GONE);
                hailThisTaxiButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Resetting to -1 makes the next selection load its driver again. The driver image is
            // hidden once more 200 ms later on a new Handler.
            lastVehicleKey=-1;

            pickMeUpHereButton.setVisibility(View.VISIBLE);
            hailThisTaxiButton.setVisibility(View.GONE);
            vehicleInfoLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FrameLayout)findViewById(R.id.vinfo_driver_image_full)).setVisibility(View.GONE);
                }
            }, 200L);
        }
    }

    /**
     * Vehicle key whose driver was last requested, or -1 when none.
     */
    long lastVehicleKey = -1;

    /**
     * Receives driver data from requestDriver. Only the avatar is used: an empty one hides the
     * image frame, and a loaded one shows it and makes it tappable.
     */
    private DriverListener driverListener = new DriverListener()
    {
        @Override
        public void onDriverLoaded(Driver driver) {

        }

        @Override
        public void onAvatarLoaded(final String avatar){
            final FrameLayout layout = ((FrameLayout)findViewById(R.id.vinfo_driver_image_full));
            if (avatar==null || avatar.length()==0)
            {

                layout.setOnClickListener(null);
                layout.setVisibility(View.GONE);
            }
            else
            {
                ImageView img = ((ImageView)findViewById(R.id.vinfo_driver_image));

                // The image is cached in memory and on disk, so reselecting the same driver can
                // skip the download.
                DisplayImageOptions op = new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .cacheOnDisc()
                        .build();
                // The avatar value is appended to AppConfig.driverAvatarUrlBase as it is, with no
                // separator added.
                final String url = AppConfig.driverAvatarUrlBase + avatar;
                ImageLoader.getInstance()
                        .displayImage(url, img, op,
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // A failed load removes the tap action. Visibility is left
                                        // as refreshPage set it, which is hidden.
                                        layout.setOnClickListener(null);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The frame appears only after the bitmap loads. A tap
                                        // opens DriverEnlargeActivity with the same avatar value.
                                        layout.setVisibility(View.VISIBLE);
                                        layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(AlternativeHailActivity.this,
                                                        DriverEnlargeActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("avatar", avatar);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                });
            }
        }
    };

    /**
     * Redraws a straight two-point line from the selected vehicle marker to the map centre.
     * Without a selected marker the line is left as it is.
     */
    public final void updateRoute(){
        if (MapState.selectedMarker!=null)
        {
            routeLine.getPoints().clear();
            // Each GeoPoint here is built with the longitude first and the latitude second.
            routeLine.getPoints().add(new GeoPoint(MapState.selectedMarker.getLongitude(), MapState.selectedMarker.getLatitude()));
            routeLine.getPoints().add(new GeoPoint(map.getCenterLongitude(), map.getCenterLatitude()));
            map.updatePolyline(routeLine.getPoints());
        }

    }

    @Override
    public final void onProvidersReceived() {

    }

    @Override
    public final void onRouteChanged() {

    }

    /**
     * Runs on each tracker update. It limits the feed to the visible map bounds, redraws markers
     * and labels, then refreshes the page, which re-reads the selected vehicle.
     */
    @Override
    public final void onUpdate() {
        app.getTrackerDataManager().setFilter(this.map.getVisibleBounds());
        vehicleController.updateMarkers();
        vehicleController.refreshLabels();

        refreshPage();
    }

    @Override
    public final void onChanged() {
        // Change callbacks resolve the offer result while it is still unresolved.
        refreshJobStatus();
    }

    @Override
    public final void onOfferFailed() {
        // Code 11 marks a failed send. The result page shows the failure text plus any reason
        // StatusTextMapper maps to 11.
        replyCode = 11;
        showPage(0x02);
    }

    @Override
    public void onActivityResult(int requestCode, int arg1, Intent intent) {
        // Every return first goes back to mode 2, which re-enables input and dismisses any
        // progress dialog.
        setMode(2);
        switch (requestCode) {
            case 1:
                if (arg1 == RESULT_OK) {
                    Address address = intent.getParcelableExtra("address");
                    if (address != null) {
                        // A picked search address is kept and the map centred on it. Mode 0 locks
                        // input until the next onMapIdle tick uses this address without geocoding.
                        this.addressFromSearch = true;
                        this.selectedAddress = address;
                        map.centerOn(address.getLatitude(), address.getLongitude());
                        setMode(0);
                    }
                }
                break;
            case 0x02:
                if (finishOnResult)
                    finish();
                break;
        }
        refreshPage();
    }

    /**
     * Back is ignored in mode 5. In mode 2 the typed text is stored as pickup stop 0 before
     * leaving, if an address is held whose first line had at least three characters.
     */
    @Override
    public void onBackPressed() {
        if (mode != 5) {
            if (mode == 2) {
                if (selectedAddress != null
                        && selectedAddress.getAddressLine(0).length() >= 3) {
                    selectedAddress.setAddressLine(0, addressEditText.getText().toString());
                    for (int i = 1; i <= selectedAddress.getMaxAddressLineIndex(); i++) {
                        selectedAddress.setAddressLine(i, "");
                    }
                    AddressStop address = new AddressStop(selectedAddress);
                    address.getFix().setPosition(this.selectedLocation);
                    this.app.getRoutePlanner().setStop(address, 0);
                }
            }
            super.onBackPressed();
            if (getResources().getBoolean(R.bool.view_animations)) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Sets up the pages, buttons, map and timers. The pickup stop already in the route planner, or
     * else the device location, decides where the map starts.
     */
    @SuppressWarnings("static-access")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hail_alternative);

        app = (CyriDorAppBase) getApplication();
        rideOptions = app.getRoutePlanner().getRouteData();

        // Without default booking, the route data is set to mode 1 with no provider.
        if (!AppConfig.useDefaultBooking) {
            rideOptions.mode = 1;
            rideOptions.provider = null;
        }

        finishOnResult = false;

        addressListener = this;

        this.selectedLocation = new GeoPoint();

        this.selectedLocation.lat = 0;
        this.selectedLocation.lon = 0;

        mode = 0;

        // The selection is static, so a new instance clears any vehicle kept from an earlier
        // screen.
        MapState.selectedVehicleKey = 0;

        this.addressIndex = 0;

        pageLayouts[0] = (LinearLayout) findViewById(R.id.hail_default_layout);
        pageLayouts[1] = (LinearLayout) findViewById(R.id.hail_pending);
        pageLayouts[2] = (LinearLayout) findViewById(R.id.hail_result);

        pageBottomLayouts[0] = (LinearLayout)findViewById(R.id.hail_default_layout_bottom);
        pageBottomLayouts[1] = (LinearLayout)findViewById(R.id.hail_pending_bottom);
        pageBottomLayouts[2] = (LinearLayout)findViewById(R.id.hail_result_bottom);


        TextView topBarTextView = (TextView)findViewById(R.id.topBarAddressTextView);

        // the configured service type picks the taxi/cab wording
        switch (AppConfig.taxiString)
        {
            case 0:
                topBarTextView.setText(R.string.hailing_taxi_ppp_taxi);
                break;
            case 1:
                topBarTextView.setText(R.string.hailing_taxi_ppp_cab);
                break;
            case 2:
                topBarTextView.setText(R.string.getting_taxi_ppp_taxi);
                break;
            case 3:
                topBarTextView.setText(R.string.getting_taxi_ppp_cab);
                break;
            case 4:
                topBarTextView.setText(R.string.getting_taxi_ppp_taxi);
                break;
            default:
                break;
        }


        this.refreshHandler = new Handler();
        // Each tick calls onMapIdle and then schedules itself again, so the loop runs until
        // onPause removes it.
        this.refreshRunnable = new Runnable() {
            public void run() {
                onMapIdle();
                refreshHandler.postDelayed(refreshRunnable, 333L);
            }
        };

        this.moveHandler = new Handler();
        // Enters mode 1 and queues a reverse lookup of selectedLocation. The answer comes back to
        // onReverseResult.
        this.moveRunnable = new Runnable() {
            public void run() {
                if (mode != 1)
                    setMode(1);
                geocoder.enqueueReverse(AlternativeHailActivity.this.selectedLocation,
                        AlternativeHailActivity.this.addressListener, null);
            }
        };

        this.favoriteButton = (Button) findViewById(R.id.favoriteButton);
        // Hidden at start. onReverseResult still updates its star text.
        this.favoriteButton.setVisibility(View.GONE);
        this.editButton = (Button) findViewById(R.id.editButton);
        // Stores the current address as pickup stop 0, or null when none is held or its first line
        // is under three characters, then opens address search with request code 1.
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlternativeHailActivity.this, AddressSearchActivity.class);
                Bundle bundle = new Bundle();

                AddressStop address = null;

                if (selectedAddress != null
                        && selectedAddress.getAddressLine(0).length() >= 3) {
                    selectedAddress.setAddressLine(0, addressEditText.getText().toString());
                    for (int i = 1; i <= selectedAddress.getMaxAddressLineIndex(); i++) {
                        selectedAddress.setAddressLine(i, "");
                    }
                    address = new AddressStop(selectedAddress);
                    address.getFix().setPosition(selectedLocation);
                }
                app.getRoutePlanner().setStop(address, 0);

                // When a stop was stored, its joined address seeds the search field; otherwise the
                // search starts empty.
                if (app.getRoutePlanner().getStop(addressIndex).hasNode()) {
                    bundle.putString("address",
                            GeoUtils.joinAddressLines(selectedAddress, ", "));
                } else {
                    bundle.putString("address", "");
                }
                bundle.putInt("type", 0);
                bundle.putBoolean("launchedit", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                if (getResources().getBoolean(R.bool.view_animations)) {
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.still);
                }

            }
        });
        this.editAddressButton = (Button) findViewById(R.id.editAddressButton);
        this.editAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pencil/check button has no action.
                noop();
            }
        });
        this.addressEditText = (EditText) findViewById(R.id.addressEditText);
        this.addressEditText.setText(this.getResources().getString(R.string.updating_ppp));
        this.addressEditText.setEnabled(false);
        this.navigationBarButtonLeft = (Button) findViewById(R.id.navigationBarButtonLeft);
        this.navigationBarButtonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        this.pickMeUpHereButton = (Button) findViewById(R.id.pickMeUpHereButton);
        this.pickMeUpHereButton.setEnabled(false);
        // Confirms the pickup. A changed address is stored first with mode 3, and onStateChanged
        // later validates the booking. An unchanged one whose stop 0 exists opens the booking
        // screen at once.
        this.pickMeUpHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (selectedAddress != null) {
                    addressConfirmed = true;
                    selectedAddress.setAddressLine(0, addressEditText.getText().toString());
                    // The typed text replaces the first line before this check, so typing "ab"
                    // shows the invalid-address toast. addressConfirmed stays set in that case.
                    if (selectedAddress.getAddressLine(0).length() >= 3) {

                        for (int i = 1; i <= selectedAddress.getMaxAddressLineIndex(); i++) {
                            selectedAddress.setAddressLine(i, "");
                        }
                        if (manualAddress) {
                            manualAddress = false;
                            setMode(3);
                            AddressStop choice = new AddressStop(selectedAddress);
                            choice.getFix().setPosition(selectedLocation);
                            app.getRoutePlanner().setStop(choice, addressIndex);
                        } else {
                            if (app.getRoutePlanner().getStop(0).hasNode()) {
                                Intent intent = new Intent(AlternativeHailActivity.this,
                                        HailFragmentActivity.class);
                                startActivityForResult(intent, 0x02);
                                if (getResources().getBoolean(R.bool.view_animations)) {
                                    overridePendingTransition(R.anim.slide_in_right,
                                            R.anim.slide_out_left);
                                }
                            } else {
                                setMode(2);
                            }
                        }
                    } else {
                        Toast.makeText(AlternativeHailActivity.this,
                                getString(R.string.invalid_address), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });


        this.hailThisTaxiButton = (Button) findViewById(R.id.hailThisTaxiButton);
        switch (AppConfig.taxiString)
        {
            case 0:
                this.hailThisTaxiButton.setText(R.string.hail_this_taxi_taxi);
                break;
            case 1:
                this.hailThisTaxiButton.setText(R.string.hail_this_taxi_cab);
                break;
            case 2:
                this.hailThisTaxiButton.setText(R.string.get_this_taxi_taxi);
                break;
            case 3:
                this.hailThisTaxiButton.setText(R.string.get_this_taxi_cab);
                break;
            case 4:
                this.hailThisTaxiButton.setText(R.string.get_this_taxi_taxi);
                break;
            default:
                break;
        }


        this.hailThisTaxiButton.setEnabled(false);
        // Same confirm flow as pick-me-up, but an unchanged stored stop leads to hailTaxi for the
        // selected vehicle instead of the booking screen.
        this.hailThisTaxiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    addressConfirmed = true;
                    selectedAddress.setAddressLine(0, addressEditText.getText().toString());
                    if (selectedAddress.getAddressLine(0).length() >= 3) {
                        for (int i = 1; i <= selectedAddress.getMaxAddressLineIndex(); i++) {
                            selectedAddress.setAddressLine(i, "");
                        }

                        if (manualAddress) {
                            manualAddress = false;
                            setMode(3);
                            AddressStop choice = new AddressStop(selectedAddress);
                            choice.getFix().setPosition(selectedLocation);
                            app.getRoutePlanner().setStop(choice, addressIndex);
                        } else {
                            if (app.getRoutePlanner().getStop(0).hasNode()) {
                                hailTaxi();
                            } else {
                                setMode(2);
                            }
                        }

                    } else {
                        Toast.makeText(AlternativeHailActivity.this,
                                getString(R.string.invalid_address), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });

        findViewById(R.id.vinfo_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle panel cannot be closed while an offer is pending.
                if (currentPage != 1) {
                    map.reset();
                    refreshPage();
                }
            }
        });


        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request goes out only for a held offer. Its outcome reaches this
                // activity as the listener passed in.
                if (offerId != 0) {
                    app.getJobController().requestCancelOffer(offerId, AlternativeHailActivity.this);
                }
            }
        });
        findViewById(R.id.OKButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known job id opens the ride tracker and ends this screen. Otherwise the user
                // returns to page 0, which clears the offer state.
                if (jobId != 0) {
                    Intent intent = new Intent(AlternativeHailActivity.this, RideTrackerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("jobid", jobId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    showPage(0);
                }
            }
        });

        // Registered here and removed in onDestroy, so offer changes still arrive while the
        // activity is paused.
        this.app.getJobController().getBookingHub().getOfferMonitor().addListener(this);


        this.vehicleInfoLayout = (LinearLayout)findViewById(R.id.vehicleInfoLinearLayout);

        map = new MapController();
        map.setCallback(new MapEventListener() {
            @Override
            public void onMapEvent(MapEvent e, HashMap<String, Object> data) {
                switch (e) {
                    case INIT_MAP_FAILED:
                        Toast.makeText(getApplication(),
                                R.string.failed_to_init_map,
                                Toast.LENGTH_LONG).show();
                        break;
                    case MARKER_CLICKED:
                        // Selection is possible only when it is enabled and not locked. The
                        // matching marker's overlay becomes MapState.selectedMarker, which updateRoute and
                        // pollRunnable follow.
                        if (AppConfig.markerSelectionEnabled)
                        if (!AppConfig.markerSelectionLocked)
                        {
                            // Finds the marker whose overlay id equals the clicked marker_id, then
                            // stores its combined ids and overlay as the selection. The loop stops
                            // at the first match.
                            for (VehicleMarker marker : markerManager.markers.values())
                            {
                                // Markers with no overlay on the map cannot be the clicked one.
                                if (marker.overlay==null) continue;
                                try {
                                    if (marker.overlay.getId().equals((String)data.get("marker_id")))
                                    {
                                        MapState.selectedVehicleKey = VehicleStatus.combine(marker.vehicle.companyId, marker.vehicle.vehicleId);
                                        MapState.selectedMarker = marker.overlay;
                                        refreshPage();
                                        break;
                                    }
                                }
                                catch (Exception ex){ex.printStackTrace();}
                            }
                        }
                    // MARKER_CLICKED falls through to here, and default only breaks.
                    default:
                        break;
                }
            }
        });



        // The map is initialised before its listeners and display options are set.
        map.init(this);
        map.setupListeners();

        map.setMyLocationEnabled(true);
        map.disableRotation();
        map.setTiltEnabled(true);
        map.setZoomControlsVisible(true);
        map.setMyLocationButtonVisible(true);
        map.setInfoWindowAdapter(new VehicleInfoWindowAdapter(getLayoutInflater()));

        this.startPinView = (ImageView) findViewById(R.id.pinStart);
        this.endPinView = (ImageView) findViewById(R.id.pinEnd);


        geocoder = new GeocoderService(getApplicationContext());

        Location myLocation = app.getLocationProvider().getLocation();

        StopHolder stop = this.app.getRoutePlanner().getStop(this.addressIndex);

        // The route line is added to the map once here. Later updates only replace its points.
        routeLine = new RouteTrack(Color.parseColor("#2473bd"));
        routeLine.widen();
        map.drawRoute(routeLine);

        // An existing pickup stop fills the address and starts with addressFromSearch set, so the
        // first idle tick reuses it rather than geocoding.
        if (stop.hasNode()) {
            GeoPoint point = stop.getNode().getFix().getPosition();
            this.selectedAddress = stop.getNode().asStop().getAddress();
            this.selectedLocation.lat = this.selectedAddress.getLatitude();
            this.selectedLocation.lon = this.selectedAddress.getLongitude();
            this.addressEditText.setText(GeoUtils.joinAddressLines(this.selectedAddress, ", "));
            this.addressEditText.setSelection(this.addressEditText.getText().length());
            this.addressFromSearch = true;
            // Otherwise the map is centred on the device location only when one exists and is not
            // exactly 0,0.
            map.centerOn(point.lat, point.lon);
        } else if (myLocation!=null && (myLocation.getLatitude()!=0 || myLocation.getLongitude()!=0))
            map.centerOn(myLocation.getLatitude(), myLocation.getLongitude());

        // While editing the pickup, the start pin overlays the centre and any stored destination
        // gets an end marker.
        if (addressIndex==0)
        {
            this.startPinView.setVisibility(View.VISIBLE);
            this.endPinView.setVisibility(View.GONE);

            StopHolder endStop = this.app.getRoutePlanner().getStop(1);
            if (endStop.hasNode())
            {
                GeoPoint point = endStop.getNode().getFix().getPosition();
                map.addMarker(point.lat, point.lon, R.drawable.pin_end);
            }

        }


        markerManager = new VehicleMarkerManager(this.app.getTrackerDataManager(), map);
        vehicleController = new VehicleController(markerManager);


        // Page 0 starts with all offer state cleared and map gestures enabled.
        showPage(0);

        // Starts the route redraw loop. finish and onDestroy remove it.
        pollHandler.postDelayed(pollRunnable, 16L);
    }

    /**
     * Redraws the route every 16 ms while a marker is selected, or every 250 ms otherwise, so the
     * line follows the moving vehicle and map centre.
     */
    public Handler pollHandler = new Handler();
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            updateRoute();

            if (MapState.selectedMarker!=null) pollHandler.postDelayed(pollRunnable, 16L);
            else pollHandler.postDelayed(pollRunnable, 250L);
        }
    };

    protected static void noop() {

    }

    @Override
    public void onDestroy() {
        // Removes the offer monitor listener added in onCreate and stops the poll loop.
        app.getJobController().getBookingHub().getOfferMonitor().removeListener(this);
        pollHandler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the tracker feed and both timers and drops every listener added in onResume, so no
        // map work runs while paused.
        app.getLocationProvider().removeListener(this);
        app.getRoutePlanner().removeListener(this);
        app.getFareQueryManager().removeListener(this);
        app.getRoutePlanner().getNavigator().removeListener(this);
        app.getTrackerDataManager().removeListener(this);
        app.getTrackerDataManager().stop();
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
        this.moveHandler.removeCallbacks(this.moveRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Fades the map cover out over 500 ms and keeps it transparent afterwards.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        findViewById(R.id.mapFadeIn).setAnimation(fadeOut);
        fadeOut.start();

        app.getLocationProvider().addListener(this);
        app.getRoutePlanner().addListener(this);
        app.getFareQueryManager().addListener(this);
        app.getRoutePlanner().getNavigator().addListener(this);
        // The feed filter is set to the visible bounds before the tracker starts. onUpdate keeps
        // it current afterwards.
        app.getTrackerDataManager().setFilter(this.map.getVisibleBounds());
        app.getTrackerDataManager().start();
        app.getTrackerDataManager().addListener(this);
        this.refreshHandler.postDelayed(this.refreshRunnable, 333L);
        // A held offer is tracked again so its result can still be resolved after a pause.
        if (offerId!=0)
        {
            app.getJobController().getBookingHub().getOfferMonitor().trackOffer(offerId);
        }


        // Completes a hail that sign-in interrupted, once.
        if (app.getSession().isLoggedIn() && hailAfterSignIn)
        {
            hailAfterSignIn = false;
            hailTaxi();
        }

        super.onResume();
    }

    /**
     * Device location updates are ignored here. onCreate reads the location once instead.
     */
    @Override
    public void onLocationUpdated(Location location) {

    }
}
