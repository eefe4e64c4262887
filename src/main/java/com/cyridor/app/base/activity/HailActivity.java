/*
 * Shows a map on which the user pans to choose a pickup point, can select a vehicle marker, and
 * sends a hail offer to that vehicle, then shows a pending panel and a result panel. A poll runs
 * every 333 ms and compares the map centre with the last seen position. After a delay it starts a
 * reverse geocode, and onReverseResult fills the top bar and moves the screen to mode 2. Pressing
 * pick-up or hail stores the address as stop 0. The route planner's state change then calls
 * validateBooking, and onFaresChanged either opens the booking screen or hails the selected
 * vehicle. The field mode (0 to 5) drives which buttons are enabled and whether the progress
 * dialog stays open, while viewIndex picks which of the three panels is visible. Most listeners
 * are attached in onResume and removed in onPause, but the offer monitor listener stays registered
 * from onCreate until onDestroy.
 */
package com.cyridor.app.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.ChangeListener;
import com.cyridor.app.account.DeviceTrackerBase;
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
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.OfferReply;
import com.cyridor.devicetracker.datatypes.OfferStatus;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.geocode.GeocodeCallback;
import com.cyridor.geocode.GeocoderService;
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

public class HailActivity extends FragmentActivity implements QueryListener, RouteListener, OfferListener, UpdateListener, ChangeListener, GeocodeCallback, LocationObserver, RouteObserver {
    /**
     * Cleared in onCreate and read when request code 2 returns in onActivityResult. When it is
     * true there, this activity finishes as well.
     */
    public static boolean finishRequested;
    MapController map;
    private ImageView pinStartImage;
    private ImageView pinEndImage;
    private Button favoriteButton;
    private Button editButton;
    private EditText addressEditText;
    private Button editAddressButton;
    private Button pickMeUpHereButton;
    private Button hailThisTaxiButton;
    private Button myLocationButton;
    private Button zoomInButton;
    private Button zoomOutButton;
    private LinearLayout vehicleInfoLayout;
    /**
     * True while the shown address differs from stop 0 and has not been stored yet. The first
     * press of pick-up or hail stores it and clears this flag, so the next press moves on instead
     * of storing it again.
     */
    boolean addressValid = true;
    /**
     * Set when AddressSearchActivity returns an address. The next poll then uses that address as
     * it stands instead of starting a reverse geocode.
     */
    private boolean pendingAddressUpdate = false;
    private TextView topBarAddressView;
    private TextView updateView;
    VehicleMarkerManager markerManager;
    private VehicleController vehicleTracker;
    private RouteTrack routeOverlay;
    VehicleStatus vehicle;
    /**
     * Map centre as last seen by the poll. It starts at 0,0, so the first poll with any other
     * centre counts as movement.
     */
    GeoPoint position;
    Handler pollHandler;
    Runnable pollTask;
    Address address;
    GeocodeCallback selectionListener;
    GeocoderService locationFinder;
    /**
     * 0 means the map moved and a lookup is waiting, 1 means the lookup is running, 2 means an
     * address is shown, 3 and 4 keep the processing dialog open, and 5 means the address text is
     * being edited.
     */
    int mode;
    /**
     * Set to 0 in onCreate and not changed in this class, so the chosen address always goes to
     * stop 0 and the start pin is the one shown.
     */
    int addressIndex;
    int hailCount = 0;
    int retryCount = 0;
    /**
     * Offer id received through onOfferSent. Zero means no live request, and showing panel 0
     * resets it to zero.
     */
    int requestId = 0;
    /**
     * Filled from the offer status when a reply for the selected vehicle arrives. A non-zero value
     * makes the OK button open the ride tracker.
     */
    long jobId = 0;
    /**
     * Zero means no outcome yet and 1 is success. This class sets 11 when the offer fails to send
     * and 3 when the monitor is tracking a different offer.
     */
    int replyCode = 0;
    private boolean routeActive;
    /**
     * Stays at -1 until the showPanel(0) call at the end of onCreate.
     */
    public int viewIndex = -1;
    /**
     * Index 0 is the default panel, 1 the pending panel and 2 the result panel, as filled in
     * onCreate.
     */
    LinearLayout[] layouts = new LinearLayout[3];
    /**
     * Set when hailTaxi has to send the user to sign in. onResume hails once the session is logged
     * in.
     */
    boolean hailOnSignIn = false;
    private Handler mapHandler;
    private Runnable refreshTask;
    private ProgressDialog progressDialog;
    /**
     * Time at which the currently scheduled reverse lookup is due. scheduleLocationUpdate compares
     * the current time against it.
     */
    private long lastUpdateTime = 0;
    /**
     * Number of extra 200 ms delay steps added to each lookup, counted from 0 up to 10.
     */
    private int updateBackoff = 0;
    CyriDorAppBase app;

    @Override
    public void onDestroy() {
        // The offer monitor listener is added in onCreate, not in onResume, so it is removed here
        // and not in onPause.
        this.app.getJobController().getBookingHub().getOfferMonitor().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.app.getLocationProvider().removeListener(this);
        this.app.getRoutePlanner().removeListener(this);
        this.app.getFareQueryManager().removeListener(this);
        this.app.getRoutePlanner().getNavigator().removeListener(this);
        this.app.getTrackerDataManager().removeListener(this);
        this.app.getTrackerDataManager().stop();
        // pollTask posts itself again on every run, so it must be removed here or the loop keeps
        // running while paused. refreshTask is removed too, so no lookup that is still waiting
        // fires.
        this.pollHandler.removeCallbacks(this.pollTask);
        this.mapHandler.removeCallbacks(this.refreshTask);
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.app.getLocationProvider().addListener(this);
        this.app.getRoutePlanner().addListener(this);
        this.app.getFareQueryManager().addListener(this);
        this.app.getRoutePlanner().getNavigator().addListener(this);
        // The filter is set to the visible map area before start, so the first tracker data covers
        // what is on screen.
        this.app.getTrackerDataManager().setFilter(this.map.getVisibleBounds());
        this.app.getTrackerDataManager().start();
        this.app.getTrackerDataManager().addListener(this);
        // Starts the 333 ms poll loop. The loop runs until onPause removes it.
        this.pollHandler.postDelayed(this.pollTask, 333L);
        // A request that was still live when the screen paused is handed to the offer monitor
        // again.
        if (this.requestId != 0) {
            this.app.getJobController().getBookingHub().getOfferMonitor().trackOffer(this.requestId);
        }

        // Finishes a hail that was put off for sign-in. The flag is cleared first so the hail runs
        // only once.
        if (this.app.getSession().isLoggedIn() && this.hailOnSignIn) {
            this.hailOnSignIn = false;
            this.hailTaxi();
        }

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hail);
        this.app = (CyriDorAppBase)this.getApplication();
        finishRequested = false;
        this.selectionListener = this;
        // A centre of 0,0 means that the first real map centre differs and triggers a lookup.
        this.position = new GeoPoint();
        this.position.lat = 0.0D;
        this.position.lon = 0.0D;
        this.mode = 0;
        this.addressIndex = 0;
        this.layouts[0] = (LinearLayout)this.findViewById(R.id.hail_default_layout);
        this.layouts[1] = (LinearLayout)this.findViewById(R.id.hail_pending);
        this.layouts[2] = (LinearLayout)this.findViewById(R.id.hail_result);
        this.pollHandler = new Handler();
        // Each run checks whether the map centre moved and then schedules the next run 333 ms
        // later.
        this.pollTask = new Runnable() {
            @Override
            public final void run() {
                HailActivity.this.scheduleLocationUpdate();
                HailActivity.this.pollHandler.postDelayed(HailActivity.this.pollTask, 333L);
            }
        };
        this.mapHandler = new Handler();
        // Runs only after the delay in scheduleLocationUpdate has passed. It sets mode 1 and
        // queues a reverse geocode of the current centre, and the result comes back through
        // onReverseResult because selectionListener is this activity.
        this.refreshTask = new Runnable() {
            @Override
            public final void run() {
                if (HailActivity.this.mode != 1) {
                    HailActivity.this.setMode(1);
                }

                HailActivity.this.locationFinder.enqueueReverse(HailActivity.this.position, HailActivity.this.selectionListener, null);
            }
        };
        this.topBarAddressView = (TextView)this.findViewById(R.id.topBarAddressTextView);
        this.topBarAddressView.setVisibility(View.GONE);
        // AppConfig.taxiString picks the wording of the top bar. Case 4 reuses the text of case 2,
        // and any other value keeps the text from the layout.
        switch(AppConfig.taxiString) {
            case 0:
                this.topBarAddressView.setText(R.string.hailing_taxi_ppp_taxi);
                break;
            case 1:
                this.topBarAddressView.setText(R.string.hailing_taxi_ppp_cab);
                break;
            case 2:
                this.topBarAddressView.setText(R.string.getting_taxi_ppp_taxi);
                break;
            case 3:
                this.topBarAddressView.setText(R.string.getting_taxi_ppp_cab);
                break;
            case 4:
                this.topBarAddressView.setText(R.string.getting_taxi_ppp_taxi);
        }

        this.updateView = (TextView)this.findViewById(R.id.updateTextView);
        this.updateView.setVisibility(View.VISIBLE);
        this.favoriteButton = (Button)this.findViewById(R.id.favoriteButton);
        this.favoriteButton.setVisibility(View.GONE);
        this.editButton = (Button)this.findViewById(R.id.editButton);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the address search screen with an empty address and launchedit set. The
                // result comes back under request code 1 and is handled in onActivityResult.
                Intent i = new Intent(HailActivity.this, AddressSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address", "");
                bundle.putInt("type", 0);
                bundle.putBoolean("launchedit", true);
                i.putExtras(bundle);
                HailActivity.this.startActivityForResult(i, 1);
                if (HailActivity.this.getResources().getBoolean(R.bool.view_animations)) {
                    HailActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.still);
                }

            }
        });
        this.editAddressButton = (Button)this.findViewById(R.id.editAddressButton);
        this.editAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HailActivity.this.toggleAddressEdit(true);
            }
        });
        this.addressEditText = (EditText)this.findViewById(R.id.addressEditText);
        this.pickMeUpHereButton = (Button)this.findViewById(R.id.pickMeUpHereButton);
        // Stays disabled until a reverse geocode puts the screen into mode 2.
        this.pickMeUpHereButton.setEnabled(false);
        this.pickMeUpHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The first press stores the address as the stop and shows the dialog (mode 3).
                // Once stop 0 is set, a press opens the booking screen under request code 2.
                // Otherwise the screen returns to mode 2.
                if (HailActivity.this.address != null) {
                    Intent i;
                    if (HailActivity.this.addressValid) {
                        HailActivity.this.addressValid = false;
                        HailActivity.this.setMode(3);
                        AddressStop pickupStop = new AddressStop(HailActivity.this.address);
                        HailActivity.this.app.getRoutePlanner().setStop(pickupStop, HailActivity.this.addressIndex);
                    } else if (HailActivity.this.app.getRoutePlanner().getStop(0).hasNode()) {
                        i = new Intent(HailActivity.this, HailFragmentActivity.class);
                        HailActivity.this.startActivityForResult(i, 2);
                        if (HailActivity.this.getResources().getBoolean(R.bool.view_animations)) {
                            HailActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    } else {
                        HailActivity.this.setMode(2);
                    }
                }

            }
        });
        this.hailThisTaxiButton = (Button)this.findViewById(R.id.hailThisTaxiButton);
        // Same mapping from taxiString to wording as the top bar above.
        switch(AppConfig.taxiString) {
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
        }

        this.hailThisTaxiButton.setEnabled(false);
        this.hailThisTaxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // First press stores the shown address as the stop and shows the dialog (mode 3).
                // The flow then continues through onStateChanged and onFaresChanged. Later presses
                // hail directly once stop 0 is set.
                if (HailActivity.this.addressValid) {
                    HailActivity.this.addressValid = false;
                    HailActivity.this.setMode(3);
                    AddressStop pickupStop = new AddressStop(HailActivity.this.address);
                    HailActivity.this.app.getRoutePlanner().setStop(pickupStop, HailActivity.this.addressIndex);
                } else if (HailActivity.this.app.getRoutePlanner().getStop(0).hasNode()) {
                    HailActivity.this.hailTaxi();
                } else {
                    HailActivity.this.setMode(2);
                }

            }
        });
        this.findViewById(R.id.vinfo_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Ignored while the pending panel is shown. Otherwise the map is reset and
                // refreshUi reads MapState again to decide whether the vehicle info stays visible.
                if (HailActivity.this.viewIndex != 1) {
                    HailActivity.this.map.reset();
                    HailActivity.this.refreshUi();
                }

            }
        });
        this.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (HailActivity.this.requestId != 0) {
                    // Only asks for the cancel. The outcome reaches this screen through the offer
                    // monitor and onChanged.
                    HailActivity.this.app.getJobController().requestCancelOffer(HailActivity.this.requestId, HailActivity.this);
                }

            }
        });
        this.findViewById(R.id.OKButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // On the result panel, a known job id opens RideTrackerActivity for that job and
                // closes this screen. Without one, showPanel(0) returns to the map and clears the
                // hail state.
                if (HailActivity.this.jobId != 0L) {
                    Intent intent = new Intent(HailActivity.this, RideTrackerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("jobid", HailActivity.this.jobId);
                    intent.putExtras(bundle);
                    HailActivity.this.startActivity(intent);
                    HailActivity.this.finish();
                } else {
                    HailActivity.this.showPanel(0);
                }

            }
        });
        // Registered once for the whole life of the activity and removed in onDestroy.
        this.app.getJobController().getBookingHub().getOfferMonitor().addListener(this);
        this.myLocationButton = (Button)this.findViewById(R.id.myLocationButton);
        this.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Location lastFix = HailActivity.this.app.getLocationProvider().getLocation();
                // No fix may be available yet
                if (lastFix != null) {
                    HailActivity.this.map.centerOn(lastFix.getLatitude(), lastFix.getLongitude());
                }
            }
        });
        this.zoomInButton = (Button)this.findViewById(R.id.zoomInButton);
        this.zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HailActivity.this.map.zoomIn();
            }
        });
        this.zoomOutButton = (Button)this.findViewById(R.id.zoomOutButton);
        this.zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HailActivity.this.map.zoomOut();
            }
        });
        this.vehicleInfoLayout = (LinearLayout)this.findViewById(R.id.vehicleInfoLinearLayout);
        this.map = new MapController();
        this.map.setCallback(new MapEventListener() {
            @Override
            public final void onMapEvent(MapEvent event, HashMap<String, Object> data) {
                switch(event) {
                    case INIT_MAP_FAILED:
                        Toast.makeText(HailActivity.this.getApplication(), R.string.failed_to_init_map, Toast.LENGTH_LONG).show();
                        break;
                    case MARKER_CLICKED:
                        // Marker clicks select a vehicle only when selection is enabled and not
                        // blocked in AppConfig.
                        if (AppConfig.vehicleSelectionEnabled && !AppConfig.vehicleSelectionBlocked) {
                            // Select the vehicle whose marker was clicked
                            for (VehicleMarker marker : HailActivity.this.markerManager.markers.values()) {
                                if (marker.overlay != null) {
                                    try {
                                        // Compares the clicked marker id from the event data with
                                        // each overlay id and stops at the first match. An
                                        // exception on one marker is printed and the loop goes on
                                        // with the next.
                                        if (marker.overlay.getId().equals((String)data.get("marker_id"))) {
                                            MapState.selectedVehicleKey = VehicleStatus.combine(marker.vehicle.companyId, marker.vehicle.vehicleId);
                                            MapState.selectedMarker = marker.overlay;
                                            HailActivity.this.refreshUi();
                                            break;
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        this.map.init(this);
        this.map.setupListeners();
        this.map.setMyLocationEnabled(true);
        this.map.disableRotation();
        this.map.setTiltEnabled(false);
        this.map.setZoomControlsVisible(false);
        this.map.setMyLocationButtonVisible(false);
        this.map.setInfoWindowAdapter(new VehicleInfoWindowAdapter(this.getLayoutInflater()));
        this.pinStartImage = (ImageView)this.findViewById(R.id.pinStart);
        this.pinEndImage = (ImageView)this.findViewById(R.id.pinEnd);
        this.locationFinder = new GeocoderService(this.getApplicationContext());
        Location lastFix = this.app.getLocationProvider().getLocation();
        StopHolder holder = this.app.getRoutePlanner().getStop(this.addressIndex);
        // The route line is drawn once here. Later its points are replaced by refreshRoutePoints
        // or cleared in mode 0, and each time pushed to the map with updatePolyline.
        this.routeOverlay = new RouteTrack(Color.argb(200, 255, 20, 20));
        this.map.drawRoute(this.routeOverlay);
        // The map is centred on an existing stop first. Failing that, it uses the last location
        // fix unless that fix is exactly 0,0. With neither, the map keeps its own starting view.
        if (holder.hasNode()) {
            GeoPoint p = holder.getNode().getFix().getPosition();
            this.map.centerOn(p.lat, p.lon);
        } else if (lastFix != null && (lastFix.getLatitude() != 0.0D || lastFix.getLongitude() != 0.0D)) {
            this.map.centerOn(lastFix.getLatitude(), lastFix.getLongitude());
        }

        // With index 0 the start pin sits at the map centre, and a destination already set as stop
        // 1 is added as a fixed end marker.
        if (this.addressIndex == 0) {
            this.pinStartImage.setVisibility(View.VISIBLE);
            this.pinEndImage.setVisibility(View.GONE);
            StopHolder s1 = this.app.getRoutePlanner().getStop(1);
            if (s1.hasNode()) {
                GeoPoint point = s1.getNode().getFix().getPosition();
                this.map.addMarker(point.lat, point.lon, R.drawable.pin_end);
            }
        }

        // Built after the map is set up because the marker manager draws onto it.
        this.markerManager = new VehicleMarkerManager(this.app.getTrackerDataManager(), this.map);
        this.vehicleTracker = new VehicleController(this.markerManager);
        // Shows the default panel. Through refreshUi this also clears every piece of hail state.
        this.showPanel(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data2) {
        // Mode 2 first dismisses any open progress dialog and enables the buttons, whatever result
        // came back.
        this.setMode(2);
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Address a = (Address)data2.getParcelableExtra("address");
                    if (a != null) {
                        // A returned address recentres the map and drops to mode 0. The pending
                        // flag then makes the next poll apply this address instead of geocoding
                        // the new centre.
                        this.pendingAddressUpdate = true;
                        this.address = a;
                        this.map.centerOn(a.getLatitude(), a.getLongitude());
                        this.setMode(0);
                    }
                }
                break;
            case 2:
                if (finishRequested) {
                    this.finish();
                }
                break;
        }

        this.refreshUi();
    }

    @Override
    public final void onForwardResult(List<Address> list) {
    }

    @Override
    public final void onReverseResult(Address address, GeoPoint targetLocation, Object attachment) {
        // A null result is ignored, so the screen stays in mode 1 until the map moves again.
        if (address != null) {
            StopHolder startStop = this.app.getRoutePlanner().getStop(0);
            if (startStop != null) {
                try {
                    Address stopAddress = startStop.getNode().asStop().getAddress();
                    // A result at exactly the coordinates of stop 0 is the stop already stored, so
                    // that stop's address is kept and addressValid is cleared, and the next hail
                    // press proceeds without storing it again. Different coordinates make it a new
                    // address. For example, panning back onto the stored pickup point makes the
                    // next hail press skip the storing step.
                    if (address.getLatitude() != stopAddress.getLatitude() || address.getLongitude() != stopAddress.getLongitude()) {
                        this.address = address;
                        this.addressValid = true;
                    } else {
                        this.address = stopAddress;
                        this.addressValid = false;
                    }
                } catch (Exception exception) {
                    // If reading the stop's address throws, for example when stop 0 has no node,
                    // the result is treated as a new address.
                    this.address = address;
                    this.addressValid = true;
                }
            } else {
                this.address = address;
                this.addressValid = true;
            }

            // Built from the lookup result itself, not from this.address. The favourite check
            // and top bar follow the geocoded point.
            AddressStop as = new AddressStop(address);
            StopHolder s1 = new StopHolder(this.addressIndex);
            s1.setNode(as);
            // When the node is set the screen moves to mode 2, which enables the buttons, and the
            // top bar shows the description of the geocoded point. Otherwise the top bar shows the
            // invalid address text.
            if (s1.hasNode()) {
                if (this.mode != 2) {
                    this.setMode(2);
                }

                this.app.getFavoritesManager().isNearFavorite(s1.getNode().getFix().getPosition());
                this.topBarAddressView.setText(s1.describeNode());
            } else {
                this.topBarAddressView.setText(this.getResources().getString(R.string.invalid_address));
            }

        }
    }

    @Override
    public final void onLocationUpdated(Location location) {
    }

    @Override
    public final void onProvidersReceived() {
    }

    /**
     * Runs when the fare answer for validateBooking comes (or a recent one is reused).
     * selectedVehicleKey is zero when no vehicle is selected. The normal booking screen opens then.
     * Otherwise the selected vehicle is hailed directly.
     */
    @Override
    public final void onFaresChanged() {
        if (MapState.selectedVehicleKey == 0L) {
            this.startActivityForResult(new Intent(this, HailFragmentActivity.class), 2);
            if (this.getResources().getBoolean(R.bool.view_animations)) {
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (MapState.selectedVehicleKey != 0L) {
            this.setMode(2);
            this.hailTaxi();
        }
    }

    @Override
    public final void onRouteChanged() {
    }

    @Override
    public final void onQueryReset() {
    }

    @Override
    public final void onStateChanged(int state) {
        // Only state 2 is handled. With stop 0 set, mode 4 keeps the dialog open while
        // validateBooking runs, and the reply arrives at onFaresChanged. Without stop 0, mode 2
        // closes the dialog.
        if (state == 2) {
            if (this.app.getRoutePlanner().getStop(0).hasNode()) {
                this.setMode(4);
                this.app.validateBooking();
            } else {
                this.setMode(2);
            }
        }

    }

    @Override
    public final void onUpdate() {
        // Each tracker update resets the filter to the visible area, so vehicles in a newly panned
        // region get reported, and then redraws markers and labels.
        this.app.getTrackerDataManager().setFilter(this.map.getVisibleBounds());
        this.vehicleTracker.updateMarkers();
        this.vehicleTracker.refreshLabels();
    }

    @Override
    public final void onChanged() {
        // Any change in the offer monitor checks again whether the live request has an outcome.
        this.pollJobStatus();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves editing without committing the typed text. In every other mode
        // it acts as normal.
        if (this.mode == 5) {
            this.toggleAddressEdit(false);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public final void onOfferSent(int requestId) {
        // Storing the id lets pollJobStatus match the monitor's pending offer and enables the
        // cancel button.
        this.requestId = requestId;
    }

    @Override
    public final void onOfferFailed() {
        // Code 11 makes the result panel show Failed, plus a reason line if StatusTextMapper maps
        // that code.
        this.replyCode = 11;
        this.showPanel(2);
    }

    final void showPanel(int i) {
        // Callers in this class pass 0, 1 or 2.
        this.viewIndex = i % this.layouts.length;
        // Map gestures work only on the default panel, so the map stays still while a hail is
        // pending or its result is shown.
        if (i != 0) {
            this.map.setGesturesEnabled(false);
        } else {
            this.map.setGesturesEnabled(true);
        }

        for(int j = 0; j < this.layouts.length; ++j) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            this.layouts[j].setVisibility(j == i ? 0 : 8);
        }

        // refreshUi then resets the hail state for panel 0 or checks the offer for panel 1.
        this.refreshUi();
    }

    public final void scheduleLocationUpdate() {
        // Each move cancels the waiting lookup and schedules a new one, so a lookup runs only once
        // the centre has stayed still for the delay. Moving again before the previous lookup was
        // due adds one 200 ms step. For example, the first move waits 500 ms, a move 200 ms later
        // waits 700 ms, and continuous panning tops out at 500 + 10 × 200 = 2500 ms.
        if (!this.pendingAddressUpdate) {
            double lat = this.map.getCenterLatitude();
            double lon = this.map.getCenterLongitude();
            if (this.position.lat != lat || this.position.lon != lon) {
                // Any movement drops the screen to mode 0, which disables the buttons until the
                // new address arrives.
                if (this.mode != 0) {
                    this.setMode(0);
                }

                this.position.lat = lat;
                this.position.lon = lon;
                this.mapHandler.removeCallbacks(this.refreshTask);
                // Delay the reverse lookup longer while the map keeps moving
                if (System.currentTimeMillis() < this.lastUpdateTime) {
                    if (this.updateBackoff < 10) {
                        this.updateBackoff++;
                    }
                } else {
                    this.updateBackoff = 0;
                }

                this.lastUpdateTime = System.currentTimeMillis() + 500L + this.updateBackoff * 200;
                this.mapHandler.postDelayed(this.refreshTask, this.updateBackoff * 200 + 500L);
            }
        } else {
            // Takes the address chosen in the search screen as if a reverse geocode had returned
            // it, then clears the flag so later polls go back to geocoding.
            this.mapHandler.removeCallbacks(this.refreshTask);
            this.position.lat = this.map.getCenterLatitude();
            this.position.lon = this.map.getCenterLongitude();
            this.onReverseResult(this.address, this.position, null);
            this.pendingAddressUpdate = false;
        }
    }

    public final void refreshUi() {
        switch(this.viewIndex) {
            case 0:
                // Showing the default panel throws away every piece of hail state, including a
                // wait for sign-in.
                this.hailCount = 0;
                this.retryCount = 0;
                this.requestId = 0;
                this.jobId = 0L;
                this.replyCode = 0;
                this.vehicle = null;
                this.hailOnSignIn = false;
                // falls through to reset the result panel
            case 2:
                Button successImage = (Button)this.findViewById(R.id.successImageView);
                Button failImage = (Button)this.findViewById(R.id.failImageView);
                TextView resultTextView = (TextView)this.findViewById(R.id.resultTextView);
                // replyCode 1 is the only success. Any other code shows "Failed", plus a reason
                // line when StatusTextMapper knows the code.
                if (this.replyCode == 1) {
                    resultTextView.setText(R.string.Success_x_);
                    successImage.setVisibility(View.VISIBLE);
                    failImage.setVisibility(View.GONE);
                } else {
                    resultTextView.setText(R.string.Failed);
                    int r = StatusTextMapper.offerReplyResId(this.replyCode);
                    if (r != 0) {
                        String s = resultTextView.getText() + "\n" + this.getResources().getString(r);
                        resultTextView.setText(s);
                    }

                    successImage.setVisibility(View.GONE);
                    failImage.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // While the pending panel is shown, each refresh also checks for an offer outcome.
                this.pollJobStatus();
        }

        // selectedVehicleKey packs company and vehicle ids via VehicleStatus.combine. The whole part
        // is the company id and the fraction part is the vehicle id.
        if (MapState.selectedVehicleKey != 0L) {
            this.vehicleInfoLayout.setVisibility(View.VISIBLE);
            int wholePart = VehicleStatus.getWholePart(MapState.selectedVehicleKey);
            int fractionPart = VehicleStatus.getFractionPart(MapState.selectedVehicleKey);
            this.vehicle = this.app.getTrackerDataManager().getVehicleLocation(wholePart, fractionPart);
            // The selected vehicle has dropped out of the tracker data, so its info panel is
            // hidden.
            if (this.vehicle == null) {
                this.vehicleInfoLayout.setVisibility(View.GONE);
            } else {
                // Draws a two-point line from the selected vehicle's marker to the map centre,
                // which is the pickup point.
                this.refreshRoutePoints();
                ((TextView)this.findViewById(R.id.vinfo_vehicleid_tv)).setText("#" + Integer.toString(fractionPart));
                ((TextView)this.findViewById(R.id.vinfo_callsign_tv)).setText(this.vehicle.callsign);
                // A null company name hides the company line instead of showing it blank.
                String cname = DeviceTrackerBase.resolveCompanyName(this.vehicle, null, this.app.getTrackerDataManager().getVehicleInfo(wholePart));
                TextView comptv = (TextView)this.findViewById(R.id.vinfo_company_tv);
                if (cname != null) {
                    comptv.setText(cname);
                    comptv.setVisibility(View.VISIBLE);
                } else {
                    comptv.setVisibility(View.GONE);
                }

                JSONObject state = this.vehicle.tags;
                // optInt returns 0 when the key is missing, so a vehicle without a capacity tag
                // has its capacity row hidden.
                int capacity = state.optInt("capacity");
                if (capacity > 0) {
                    ((TextView)this.findViewById(R.id.vinfo_capacity_tv)).setText(Integer.toString(capacity));
                    this.findViewById(R.id.vinfo_capacity_layout).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.vinfo_capacity_layout).setVisibility(View.GONE);
                }

                String type = state.optString("type");
                String color = state.optString("color");
                if (type != null && color != null) {
                    VehicleIcon icon = this.app.getTrackerDataManager().getMapProvider().getIcon(type, color);
                    ImageView imageView = (ImageView)this.findViewById(R.id.vinfo_vehicle_image);
                    imageView.setImageBitmap(icon.fullIcon);
                }

                // With a vehicle selected, the hail button replaces the pick-up button, and the
                // clear branch below swaps them back.
                this.pickMeUpHereButton.setVisibility(View.GONE);
                this.hailThisTaxiButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.pickMeUpHereButton.setVisibility(View.VISIBLE);
            this.hailThisTaxiButton.setVisibility(View.GONE);
            this.vehicleInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks for an outcome only while a request is live and no outcome is recorded yet. A
     * non-zero replyCode moves to the result panel.
     */
    private void pollJobStatus() {
        // Cancel is possible only while a request id is known.
        this.findViewById(R.id.cancelButton).setEnabled(this.requestId != 0);
        if (this.requestId != 0 && this.replyCode == 0) {
            OfferStatus status = this.app.getJobController().getBookingHub().getOfferMonitor().getPendingState();
            // The monitor holds one pending offer. If that offer is not this request, the outcome
            // is recorded as code 3.
            if (this.requestId == status.offerId) {
                // Only a reply from the selected vehicle counts. With no vehicle or no reply yet,
                // replyCode stays 0 and the next change checks again.
                OfferReply reply = this.vehicle != null ? status.findReply(this.vehicle.companyId, this.vehicle.vehicleId) : null;
                if (reply != null) {
                    this.replyCode = reply.replyCode;
                    this.jobId = status.jobId;
                }
            } else {
                this.replyCode = 3;
            }

            // Any recorded outcome moves to the result panel. Because replyCode is then non-zero,
            // later polls skip the lookup.
            if (this.replyCode != 0) {
                this.showPanel(2);
            }
        }

    }

    private void refreshRoutePoints() {
        // Without a selected marker the line keeps its previous points.
        if (MapState.selectedMarker != null) {
            this.routeOverlay.getPoints().clear();
            this.routeOverlay.getPoints().add(new GeoPoint(MapState.selectedMarker.getLongitude(), MapState.selectedMarker.getLatitude()));
            this.routeOverlay.getPoints().add(new GeoPoint(this.map.getCenterLongitude(), this.map.getCenterLatitude()));
            this.map.updatePolyline(this.routeOverlay.getPoints());
        }

    }

    public final void setMode(int newMode) {
        // Modes that start a pending operation keep the progress dialog open
        boolean dismissDialog = true;
        switch(newMode) {
            case 0:
                if (this.routeActive) {
                    this.routeActive = false;
                }

                // Leaving an address for map movement also removes the line to the selected
                // vehicle.
                this.routeOverlay.getPoints().clear();
                this.map.updatePolyline(this.routeOverlay.getPoints());
                this.map.setGesturesEnabled(true);
                this.topBarAddressView.setVisibility(View.GONE);
                this.updateView.setVisibility(View.VISIBLE);
                this.pickMeUpHereButton.setEnabled(false);
                this.hailThisTaxiButton.setEnabled(false);
                this.editAddressButton.setEnabled(false);
                break;
            case 1:
                this.vehicleTracker.refreshLabels();
                break;
            case 2:
                this.refreshRoutePoints();
                this.map.setGesturesEnabled(true);
                this.topBarAddressView.setVisibility(View.VISIBLE);
                this.updateView.setVisibility(View.GONE);
                if (!this.routeActive) {
                    this.routeActive = true;
                }

                this.pickMeUpHereButton.setEnabled(true);
                this.hailThisTaxiButton.setEnabled(true);
                this.editAddressButton.setEnabled(true);
                this.editAddressButton.setText(this.getResources().getString(R.string.fa_pencil));
                this.addressEditText.setVisibility(View.GONE);
                this.topBarAddressView.setVisibility(View.VISIBLE);
                this.map.setGesturesEnabled(true);
                this.editButton.setVisibility(View.VISIBLE);
                // Mode 2 also runs refreshUi, so the vehicle info and button choice match the
                // current selection.
                this.refreshUi();
                break;
            case 3:
                // Shown only when none is showing, so going from mode 3 to mode 4 reuses the same
                // dialog.
                if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                    this.progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.processing_ppp), true, true);
                }

                this.map.setGesturesEnabled(false);
                this.pickMeUpHereButton.setEnabled(false);
                this.hailThisTaxiButton.setEnabled(false);
                dismissDialog = false;
                break;
            case 4:
                // Normally entered from mode 3 through onStateChanged, so the dialog opened there
                // is still showing and is kept.
                if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                    this.progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.processing_ppp), true, true);
                }

                this.map.setGesturesEnabled(false);
                this.pickMeUpHereButton.setEnabled(false);
                this.hailThisTaxiButton.setEnabled(false);
                dismissDialog = false;
                break;
            // Mode 5 swaps the buttons for the text field. It then falls into default, which only
            // keeps dismissDialog false.
            case 5:
                this.map.setGesturesEnabled(false);
                this.editAddressButton.setText(this.getResources().getString(R.string.fa_check));
                this.addressEditText.setVisibility(View.VISIBLE);
                this.topBarAddressView.setVisibility(View.GONE);
                this.editButton.setVisibility(View.GONE);
                this.hailThisTaxiButton.setVisibility(View.GONE);
                this.pickMeUpHereButton.setVisibility(View.GONE);
            default:
                dismissDialog = false;
                break;
        }

        this.mode = newMode;
        // The dialog is closed only after mode has been updated, and the field is cleared so modes
        // 3 and 4 open a new dialog next time.
        if (dismissDialog && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    protected final void toggleAddressEdit(boolean commit) {
        if (this.mode == 2) {
            // Entering edit from mode 2 joins the top bar's lines with commas. For example, two
            // lines become "line one, line two" in the field, with the cursor placed at the end.
            String addressText = this.topBarAddressView.getText().toString().replace("\n", ", ");
            this.addressEditText.setText(addressText);
            this.setMode(5);
            this.addressEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.addressEditText, InputMethodManager.SHOW_IMPLICIT);
            this.addressEditText.setSelection(this.addressEditText.getText().length());
        } else if (this.mode == 5) {
            if (commit && this.address != null) {
                this.address.setAddressLine(0, this.addressEditText.getText().toString());
                this.topBarAddressView.setText(this.addressEditText.getText().toString().replace(", ", "\n"));

                for(int line = 1; line <= this.address.getMaxAddressLineIndex(); ++line) {
                    this.address.setAddressLine(line, "");
                }
            }

            // The keyboard is hidden and mode 2 is restored whether or not the text was committed.
            InputMethodManager imm2 = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(this.addressEditText.getWindowToken(), 0);
            this.setMode(2);
        }

    }

    final void hailTaxi() {
        // Without a login, sign-in opens and hailOnSignIn makes onResume retry the hail after
        // sign-in succeeds.
        if (this.app.getSession().isLoggedIn()) {
            // Nothing is sent while the job controller reports a job already pending.
            if (!this.app.getJobController().isJobPending()) {
                RoutedJob job = RoutedJob.createEmpty();
                // The hail job always asks for one passenger and no bags. The request id arrives
                // later through onOfferSent.
                job.account.tcat = 18;
                JSONObject details = new JSONObject();

                try {
                    details.put("passengers", 1);
                    details.put("bags", 0);
                } catch (JSONException e) {
                }

                job.extra.tags = details.toString();
                job.route = this.app.getRoutePlanner().getNavigator().getRoute();
                // Needs this.vehicle to be set, which refreshUi does when the selected vehicle is
                // found in the tracker data. The offer goes to that vehicle's company and vehicle
                // ids with the navigator's current route.
                this.app.getJobController().requestOfferJob(this.vehicle.companyId, this.vehicle.vehicleId, job, this);
                // The pending panel shows right away, before onOfferSent supplies the request id,
                // so cancel stays disabled until then.
                this.showPanel(1);
            }
        } else {
            Intent intent = new Intent(this, SignInFragmentActivity.class);
            this.startActivity(intent);
            if (this.getResources().getBoolean(R.bool.view_animations)) {
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            this.hailOnSignIn = true;
        }

    }
}
