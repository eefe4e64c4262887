/*
 * Lets the user choose a pickup or destination by panning a map under a fixed pin. A
 * self-reposting runnable reads the map center every 333 ms. When the center moves, it schedules a
 * throttled reverse-geocode request, and the result fills in the address text, the favorite star
 * and the "set pin" panel. The state field moves through UPDATING, RESOLVING and VIEWING, and the
 * edit button switches to EDITING. Tapping the pin panel returns the address and coordinates to
 * the caller. onCreate must run before onResume, because it builds the handlers, views and map
 * that polling uses.
 */
package com.cyridor.app.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.address.AddressStop;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeocodeCallback;
import com.cyridor.geocode.GeocoderService;
import com.cyridor.geocode.LocationObserver;
import com.cyridor.geocode.NamedPlace;
import com.cyridor.map.MapController;
import com.cyridor.map2.MapEvent;
import com.cyridor.map2.MapEventListener;

import java.util.HashMap;
import java.util.List;

/**
 * Receives reverse-geocode results as a GeocodeCallback and registers as a LocationObserver with
 * the app's location provider while resumed.
 */
public class MapSearchActivity extends FragmentActivity implements GeocodeCallback, LocationObserver
{

    /**
     * States of the map search activity.
     */
    public final static int UPDATING = 0;
    /**
     * RESOLVING is set when the delayed request actually fires; setState changes no views for it,
     * so the "updating" text from UPDATING stays visible.
     */
    public final static int RESOLVING = 1;
    public final static int VIEWING = 2;
    public final static int EDITING = 3;

    /**
     * Application object that supplies the favorites manager, route planner and location provider.
     */
    CyriDorAppBase app;
    /**
     * Current address: it comes from an existing route stop or a geocode result, is rewritten in
     * place by toggleEditMode, and is returned as the activity result.
     */
    Address address;
    /**
     * Created once in onCreate and then mutated in place; the poll writes the map center into it,
     * the request runnable geocodes it, and the favorite and pin handlers read it.
     */
    GeoPoint currentCoords;
    /**
     * Set to this in onCreate so the anonymous request runnable can pass the activity as the
     * geocode callback.
     */
    GeocodeCallback listener;
    /**
     * Taken from the intent's "type" extra and also used as the route planner stop index; the UI
     * treats 0 as pickup and 1 as destination.
     */
    int addressType;
    int state;

    Handler pollHandler;
    Runnable pollRunnable;
    private boolean panelShown;
    /**
     * True when the intent had a non-empty "address" extra; the first poll then shows the existing
     * address instead of geocoding.
     */
    private boolean hasInitialAddress = false;
    GeocoderService addressFinder;

    TextView addressView;
    private LinearLayout pinPanel;
    private TextView pinLabel;
    private TextView titleView;
    private EditText addressEdit;
    private MapController mapView;
    /**
     * Handler and runnable for the delayed reverse lookup; they are cancelled and reposted on
     * every map move, so only the latest center gets resolved.
     */
    private Handler requestHandler;
    private Runnable requestRunnable;
    Button favoriteButton;
    private ImageView startPinView;
    private ImageView endPinView;
    private Button editButton;

    /**
     * Throttle state: nextRequestTime is when the pending lookup is due, pollBackoff (0..10) grows
     * while moves keep arriving early, and pollDelay is the last delay used.
     */
    private long nextRequestTime = 0;
    private int pollBackoff = 0;
    private long pollDelay = 0;

    /**
     * Applies the view changes for a state and then records it; RESOLVING and unknown values only
     * update the field.
     */
    public final void setState(int state)
    {
        switch (state)
        {
            case UPDATING:
                // Hiding the pin panel while updating keeps the user from submitting an address
                // that no longer matches the map center.
                pinPanel.setVisibility(View.GONE);
                if (panelShown)
                    panelShown = false;
                addressView.setText(getResources().getString(R.string.updating_ppp));
                favoriteButton.setEnabled(false);
                editButton.setEnabled(false);
                break;
            case RESOLVING:
                break;
            case VIEWING:
                editButton.setEnabled(true);
                pinPanel.setEnabled(true);
                editButton.setText(getResources().getString(R.string.fa_pencil));
                pinPanel.setVisibility(View.VISIBLE);
                if (!panelShown)
                    panelShown = true;
                favoriteButton.setEnabled(true);
                // Leaving edit mode swaps the text field back to the read-only label and shows the
                // favorite button again.
                addressEdit.setVisibility(View.GONE);
                addressView.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);
                mapView.setGesturesEnabled(true);
                break;
            case EDITING:
                // Map gestures are turned off while editing so the center cannot move; a move
                // would make the poll switch to UPDATING and overwrite the label.
                mapView.setGesturesEnabled(false);
                editButton.setText(getResources().getString(R.string.fa_check));
                pinPanel.setEnabled(false);
                addressEdit.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                break;
            default:
        }
        this.state = state;
    }

    /**
     * Process a successful response from the address finder.
     */
    @Override
    public final void onReverseResult(Address location, GeoPoint coords, Object extra)
    {
        // A null address is ignored, so the view keeps its "updating" text until a later result
        // arrives.
        if (location != null)
        {
            address = location;
            currentCoords = coords;
            // Wrapping the result in a StopHolder of this activity's type checks it; hasNode()
            // false means the holder rejected the stop.
            AddressStop stop = new AddressStop(location);
            stop.getFix().setPosition(coords);
            StopHolder holder = new StopHolder(addressType);
            holder.setNode(stop);
            if (holder.hasNode())
            {

                if (state != MapSearchActivity.VIEWING)
                    setState(MapSearchActivity.VIEWING);
                // The star is filled when the resolved position is near an existing favorite, and
                // hollow otherwise.
                if (app.getFavoritesManager().isNearFavorite(holder.getNode().getFix().getPosition()))
                    favoriteButton.setText(getResources().getString(R.string.fa_star));
                else
                    favoriteButton.setText(getResources().getString(R.string.fa_star_o));
                String s = holder.describeNode();
                addressView.setText(s);
            } else
            {
                addressView.setText(getResources().getString(R.string.invalid_address));
            }
        }
    }

    /**
     * Forward results are ignored here; this activity only enqueues reverse lookups.
     */
    @Override
    public final void onForwardResult(List<Address> list)
    {}

    @Override
    public final void onLocationUpdated(Location loc)
    {
    }

    /**
     * From VIEWING, enters EDITING with the label text in the field. From EDITING, returns to
     * VIEWING and writes the edit back only when saveEdits is true. In other states it does
     * nothing.
     */
    protected final void toggleEditMode(boolean saveEdits)
    {
        if (state == MapSearchActivity.VIEWING)
        {
            // Multi-line labels become one line for editing, e.g. "A\nB" becomes "A, B".
            String s = addressView.getText().toString().replace("\n", ", ");
            addressEdit.setText(s);
            setState(MapSearchActivity.EDITING);
            addressEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(addressEdit, InputMethodManager.SHOW_IMPLICIT);
            // Puts the cursor after the last character so typing appends.
            addressEdit.setSelection(addressEdit.getText().length());
        } else if (state == MapSearchActivity.EDITING)
        {
            if (saveEdits)
            {
                address.setAddressLine(0, addressEdit.getText().toString());

                addressView.setText(addressEdit.getText().toString().replace(", ", "\n"));
                for (int i = 1; i <= address.getMaxAddressLineIndex(); i++)
                {
                    address.setAddressLine(i, "");
                }
            }

            // The keyboard is hidden on both save and cancel before the view returns to VIEWING.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);

            setState(MapSearchActivity.VIEWING);
        }
    }

    /**
     * Runs on each poll tick. It compares the map center with currentCoords and either decays the
     * backoff, schedules a new lookup, or on the first tick with an initial address shows that
     * address directly.
     */
    public final void pollMapCenter()
    {
        double currLat = mapView.getCenterLatitude();
        double currLon = mapView.getCenterLongitude();
        if (!hasInitialAddress)
        {
            // Exact double comparison; each tick with an unchanged center lowers pollBackoff by
            // one, so about 10 idle ticks (roughly 3.3 s) reset it from its cap.
            if ((currentCoords.lat == currLat && currentCoords.lon == currLon))
            {
                if (pollBackoff > 0)
                    pollBackoff--;
            } else
            {
                if (state != MapSearchActivity.UPDATING)
                    setState(MapSearchActivity.UPDATING);
                currentCoords.lat = currLat;
                currentCoords.lon = currLon;

                // Throttle reverse lookups while the map keeps moving; the
                // delay grows with each quick successive change.
                requestHandler.removeCallbacks(requestRunnable);
                if (System.currentTimeMillis() < nextRequestTime && pollBackoff < 10)
                    pollBackoff++;
                // Delay is 500 ms at backoff 0 and grows 200 ms per step up to 2500 ms at the cap
                // of 10. For example, a third early move in a row gives backoff 3 and a 1100 ms
                // delay.
                pollDelay = 500 + 200 * pollBackoff;
                nextRequestTime = System.currentTimeMillis() + pollDelay;
                requestHandler.postDelayed(requestRunnable, pollDelay);
            }
        } else
        {
            // The initial-address branch cancels any pending lookup, adopts the current center and
            // reuses the stored address without geocoding. Clearing the flag makes later moves go
            // through normal lookups.
            requestHandler.removeCallbacks(requestRunnable);
            currentCoords.lat = currLat;
            currentCoords.lon = currLon;
            onReverseResult(address, currentCoords, null);
            hasInitialAddress = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);

        // initialize variables
        app = (CyriDorAppBase) getApplication();
        listener = this;
        currentCoords = new GeoPoint();
        // Requires intent extras. Only "type" is read as a value; "address" is only tested for
        // being non-empty.
        Bundle params = getIntent().getExtras();
        addressType = params.getInt("type");
        if (!(params.getString("address") == null || params.getString("address").isEmpty()))
        {
            hasInitialAddress = true;
        }
        pollHandler = new Handler();
        // The runnable reposts itself 333 ms after each poll; onResume starts the chain, and
        // onPause and onDestroy break it.
        pollRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                pollMapCenter();
                pollHandler.postDelayed(pollRunnable, 333);
            }
        };
        requestHandler = new Handler();
        requestRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                if (state != RESOLVING)
                    setState(RESOLVING);
                // The result arrives through onReverseResult on the listener.
                addressFinder.enqueueReverse(currentCoords, listener, null);
            }
        };

        addressView = (TextView) findViewById(R.id.topBarAddressTextView);
        addressView.setText(getResources().getString(R.string.updating_ppp));
        favoriteButton = (Button) findViewById(R.id.favoriteButton);
        // Disabled until a geocode result switches the activity to VIEWING.
        favoriteButton.setEnabled(false);
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The favorite button rebuilds the stop from the current address and coordinates
                // and refuses with a toast if the holder rejects it.
                Address a = MapSearchActivity.this.address;
                final AddressStop stop = new AddressStop(a);
                stop.getFix().setPosition(currentCoords);
                StopHolder holder = new StopHolder(addressType);
                holder.setNode(stop);
                if (!holder.hasNode())
                {
                    Toast.makeText(MapSearchActivity.this, R.string.invalid_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Looks at the address's own coordinates, while onReverseResult checks
                // currentCoords, to choose between the remove and add dialogs.
                if (app.getFavoritesManager().isNearFavorite(new GeoPoint(a.getLongitude(), a.getLatitude())))
                {

                    AlertDialog.Builder alert = new AlertDialog.Builder(MapSearchActivity.this);
                    alert.setTitle(getResources().getString(R.string.remove_favorite_q));
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Removal identifies the favorite by the stop's description and its
                            // position converted to an E6Point, then persists the list.
                            NamedPlace place = new NamedPlace();
                            place.name = stop.describe();
                            place.coords = new E6Point(stop.getFix().getPosition());
                            app.getFavoritesManager().removeFavorite(place);
                            app.getFavoritesManager().saveFavorites();
                            favoriteButton.setText(getResources().getString(R.string.fa_star_o));
                            dialog.dismiss();
                        }
                    });

                    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                } else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MapSearchActivity.this);
                    alert.setTitle(getResources().getString(R.string.add_to_favorites_q));
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Adding uses the visible label joined into one line and the current
                            // map center, then persists and fills the star.
                            app.getFavoritesManager().addFavoriteAt(addressView.getText().toString().replace("\n", ", "), currentCoords);
                            app.getFavoritesManager().saveFavorites();
                            favoriteButton.setText(getResources().getString(R.string.fa_star));
                            dialog.dismiss();
                        }
                    });

                    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            }
        });

        mapView = new MapController();
        mapView.setCallback(new MapEventListener()
        {
            @Override
            public void onMapEvent(MapEvent event, HashMap<String, Object> params)
            {
                switch (event)
                {
                // Map setup failure is only reported with a toast; the activity stays open.
                case INIT_MAP_FAILED:
                    Toast.makeText(getApplication(), R.string.failed_to_init_map, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
                }
            }
        });
        // init(this) comes before the listener and option calls that configure the initialized
        // map.
        mapView.init(this);
        mapView.setupListeners();
        mapView.setMyLocationEnabled(true);
        mapView.disableRotation();
        mapView.setTiltEnabled(false);

        startPinView = (ImageView) findViewById(R.id.pinStart);
        endPinView = (ImageView) findViewById(R.id.pinEnd);
        pinPanel = (LinearLayout) findViewById(R.id.setPinLinearLayout);
        // The pin panel stays hidden until the first VIEWING state.
        pinPanel.setVisibility(View.GONE);
        pinLabel = (TextView) findViewById(R.id.setPinTextView);
        titleView = (TextView) findViewById(R.id.topBarTitleTextView);
        editButton = (Button) findViewById(R.id.editButton);
        editButton.setEnabled(false);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button both enters editing and confirms it; confirming always saves, while
                // the back key cancels.
                toggleEditMode(true);
            }
        });
        addressEdit = (EditText) findViewById(R.id.addressEditText);
        pinPanel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirms the pin only if the stop is valid, returning "address", "coords_lat",
                // "coords_lon" and "type" with RESULT_OK.
                AddressStop stop = new AddressStop(address);
                stop.getFix().setPosition(currentCoords);
                StopHolder holder = new StopHolder(addressType);
                holder.setNode(stop);
                if (holder.hasNode())
                {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    intent.putExtra("coords_lat", currentCoords.lat);
                    intent.putExtra("coords_lon", currentCoords.lon);
                    intent.putExtra("type", addressType);
                    setResult(RESULT_OK, intent);
                    finish();
                    // The optional slide-out animation must follow finish() to apply to this exit.
                    if (getResources().getBoolean(R.bool.view_animations))
                        overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
                } else
                {
                    Toast.makeText(MapSearchActivity.this, R.string.invalid_address, Toast.LENGTH_SHORT).show();
                    // When the address is invalid, the route planner's stop for this type is
                    // cleared as well as the toast being shown.
                    app.getRoutePlanner().setStop(null, addressType);
                }
            }
        });

        addressFinder = new GeocoderService(getApplicationContext());

        // center to current location.
        Location location = app.getLocationProvider().getLocation();
        // Starting position priority: this type's existing stop, then for a destination the pickup
        // stop (index 0), then the device location.
        StopHolder firstHolder = app.getRoutePlanner().getStop(addressType);
        StopHolder pickupHolder = app.getRoutePlanner().getStop(0);

        if (firstHolder.hasNode())
        {
            GeoPoint p = firstHolder.getNode().getFix().getPosition();
            currentCoords.lat = p.lat;
            currentCoords.lon = p.lon;
            address = firstHolder.getNode().asStop().getAddress();
            mapView.centerOn(p.lat, p.lon);
            setState(VIEWING);
        } else if (addressType == 1 && pickupHolder.hasNode())
        {
            GeoPoint p = pickupHolder.getNode().getFix().getPosition();
            currentCoords.lat = p.lat;
            currentCoords.lon = p.lon;
            address = pickupHolder.getNode().asStop().getAddress();
            mapView.centerOn(p.lat, p.lon);
            setState(VIEWING);
        } else if (location != null)
        {
            // A 0,0 location is treated as no fix and leaves the map where it is.
            if (location.getLatitude() != 0 || location.getLongitude() != 0)
                mapView.centerOn(location.getLatitude(), location.getLongitude());
        }
        // adjust UI
        if (addressType == 0)
        {
            // Pickup mode shows the start pin and marks an already-set destination (stop 1) with
            // the end pin.
            startPinView.setVisibility(View.VISIBLE);
            endPinView.setVisibility(View.GONE);
            pinLabel.setText(getResources().getString(R.string.set_as_pickup));
            titleView.setText(getResources().getString(R.string.pickup_location));
            pinLabel.setBackgroundColor(getResources().getColor(R.color.brand_background_map_search_pickup));

            StopHolder sHolder = app.getRoutePlanner().getStop(1);
            if (sHolder.hasNode())
            {
                GeoPoint p = sHolder.getNode().getFix().getPosition();
                mapView.addMarker(p.lat, p.lon, R.drawable.pin_end);
            }
        } else if (addressType == 1)
        {
            // Destination mode shows the end pin and marks an already-set pickup (stop 0) with the
            // start pin.
            startPinView.setVisibility(View.GONE);
            endPinView.setVisibility(View.VISIBLE);
            pinLabel.setText(getResources().getString(R.string.set_as_destination));
            titleView.setText(getResources().getString(R.string.destination_location));
            pinLabel.setBackgroundColor(getResources().getColor(R.color.brand_background_map_search_destination));

            StopHolder sHolder = app.getRoutePlanner().getStop(0);
            if (sHolder.hasNode())
            {
                GeoPoint p = sHolder.getNode().getFix().getPosition();
                mapView.addMarker(p.lat, p.lon, R.drawable.pin_start);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the poll chain so no tick runs after the views are gone.
        pollHandler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If we're editing text, we want to allow the keyboard to close first.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (state == EDITING)
            {
                // Back while editing cancels the edit and discards the typed text; the activity
                // stays open.
                toggleEditMode(false);
            } else
            {
                finish();
                if (getResources().getBoolean(R.bool.view_animations))
                    overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
            }
            // The back key is consumed here, so the default back handling does not also run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        // Unregistering and cancelling both runnables keeps polls and lookups from running while
        // the activity is paused.
        app.getLocationProvider().removeListener(this);
        pollHandler.removeCallbacks(pollRunnable);
        requestHandler.removeCallbacks(requestRunnable);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        app.getLocationProvider().addListener(this);
        // Polling restarts 333 ms after resume; a lookup starts only once the center differs from
        // currentCoords.
        pollHandler.postDelayed(pollRunnable, 333);
        super.onResume();
    }
}
