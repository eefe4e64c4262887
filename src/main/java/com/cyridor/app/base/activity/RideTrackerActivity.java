/*
 * Shows one ride on screen and keeps it current. onCreate builds the pane, the map and the button
 * handlers. onResume registers this activity with the job session, its job store and the job
 * tracker, and onPause removes those listeners and stops the posted animation runnables. Every
 * job, data or result callback leads to refreshJob, which reads the job again from the session and
 * redraws the pane, the buttons and the pickup and destination markers. Vehicle-moved events lead
 * to moveVehicle instead.
 */
package com.cyridor.app.base.activity;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.DataListener;
import com.cyridor.app.account.JobCallback;
import com.cyridor.app.account.JobChangeListener;
import com.cyridor.app.account.JobTracker;
import com.cyridor.app.account.SelectionListener;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.route.RouteHolder;
import com.cyridor.app.duration.ActiveRidePane;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.geocode.DistanceFormat;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.map.MapController;
import com.cyridor.map.MapMarker;
import com.cyridor.map2.MapEvent;
import com.cyridor.map2.MapEventListener;
import com.cyridor.social.SocialNetwork;
import com.cyridor.ui.dialog.CancelRideDialog;
import com.cyridor.ui.dialog.ConfirmAction;

import java.util.HashMap;

/**
 * Tracks one booked ride, given by the "jobid" extra: its state in ActiveRidePane, the vehicle
 * moving on the map with its speed, and cancel, change of destination and share actions. While
 * resumed, the job is the active job of the pending-job poll.
 */
public class RideTrackerActivity extends FragmentActivity implements SelectionListener, JobChangeListener, DataListener, JobCallback {
    MapController map;
    /**
     * Null until the first vehicle position arrives; while it is null, refreshJob centers the map
     * on the pickup.
     */
    MapMarker vehicleMarker;
    TextView speedTextView;
    /**
     * Each holder keeps its marker once added, so repeated refreshJob calls never add a second
     * pin.
     */
    private RouteHolder pickupHolder = new RouteHolder();
    private RouteHolder destinationHolder = new RouteHolder();
    /**
     * moveVehicle writes startPoint, targetPoint and step here and restarts its stepRunnable on
     * each new position.
     */
    private PositionInterpolator interpolator;
    private SmoothAnimator speedometer;
    private ActiveRidePane pane;
    private View cancelButton;
    private View shareButton;
    private JobTracker jobTracker;
    /**
     * elapsedRealtime of the last vehicle position. 0 means there is no earlier position, so the
     * next one produces no speed.
     */
    private long lastFixTime;
    /**
     * Falls back to 0 when the intent carries no jobid extra.
     */
    long jobId;
    /**
     * Null until refreshJob finds the job in the session; until then onActivityResult ignores a
     * picked address.
     */
    RoutedJob job;
    CyriDorAppBase app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ride_tracker);
        this.app = (CyriDorAppBase) this.getApplication();
        this.jobId = this.getIntent().getLongExtra("jobid", 0L);
        this.jobTracker = this.app.getJobController().getBookingHub().getJobTracker();
        this.speedTextView = (TextView) this.findViewById(R.id.speedTextView);
        this.interpolator = new PositionInterpolator(this);
        this.speedometer = new SmoothAnimator(this);
        this.pane = new ActiveRidePane();
        // Bound before the first refreshJob, which passes the job into this pane.
        this.pane.bindViews(this, this.findViewById(R.id.ride_pane), this.app);
        this.map = new MapController();
        this.map.setCallback(new MapEventListener() {
            @Override
            public final void onMapEvent(MapEvent event, HashMap<String, Object> data) {
                if (event == MapEvent.INIT_MAP_FAILED) {
                    Toast.makeText(RideTrackerActivity.this.getApplication(), R.string.failed_to_init_map, Toast.LENGTH_LONG).show();
                }
            }
        });
        this.map.init(this);
        this.map.disableRotation();
        this.map.setTiltEnabled(false);
        this.map.setZoomControlsVisible(false);

        this.cancelButton = this.findViewById(R.id.cancelRideButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new CancelRideDialog(RideTrackerActivity.this).showCancelConfirmation(new ConfirmAction() {
                    @Override
                    public void run() {
                        // This activity is the JobCallback, so a finished request leads to
                        // refreshJob and a failed one shows a toast.
                        RideTrackerActivity.this.app.getJobController().requestCancelJob(RideTrackerActivity.this.jobId, RideTrackerActivity.this);
                    }
                });
            }
        });
        this.shareButton = this.findViewById(R.id.shareRideButton);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(RideTrackerActivity.this, SocialShareStatusActivity.class);
                intent.putExtra("network", SocialNetwork.FACEBOOK);
                intent.putExtra("job_id", RideTrackerActivity.this.jobId);
                RideTrackerActivity.this.startActivity(intent);
            }
        });
        // The pane shows this frame only while a destination may still be set.
        this.findViewById(R.id.setDestinationFrameLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(RideTrackerActivity.this, AddressSearchActivity.class);
                intent.putExtra("address", "");
                // The request code 1 here is the one onActivityResult checks for.
                intent.putExtra("type", 1);
                RideTrackerActivity.this.startActivityForResult(intent, 1);
            }
        });
        // Draws whatever the session already holds. onResume refreshes again, which is harmless
        // because the markers are guarded by their holders.
        this.refreshJob();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so that the first position after resuming only moves the marker, and no speed is
        // computed across the pause.
        this.lastFixTime = 0;
        this.speedometer.reset();
        this.app.getJobController().getJobSession().addListener(this);
        this.app.getJobController().getJobSession().getJobStore().addListener(this);
        this.jobTracker.addListener(this);
        // Starts the pending-job poll for this job; onPause stops it again.
        this.jobTracker.setActiveJobId(this.jobId);
        this.refreshJob();
    }

    @Override
    protected void onPause() {
        this.jobTracker.setActiveJobId(0);
        this.jobTracker.removeListener(this);
        this.app.getJobController().getJobSession().removeListener(this);
        this.app.getJobController().getJobSession().getJobStore().removeListener(this);
        // Dropping the posted runnables stops the marker glide and the speed easing while the
        // screen is paused.
        this.interpolator.handler.removeCallbacks(this.interpolator.stepRunnable);
        this.speedometer.handler.removeCallbacks(this.speedometer.stepRunnable);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A destination picked in the address search is sent as the job's new route.
        if (requestCode == 1 && resultCode == RESULT_OK && this.job != null) {
            Address a = (Address) data.getParcelableExtra("address");
            if (a != null) {
                // The new leg keeps the current pickup point and its text and replaces only the
                // destination, whose address lines are joined with ", ".
                Leg leg = new Leg();
                leg.from = this.job.route.from;
                leg.fromText = this.job.route.fromText;
                leg.to = new GeoPoint(a.getLongitude(), a.getLatitude());
                leg.toText = GeoUtils.joinAddressLines(a, ", ");
                this.app.getJobController().requestUpdateRoute(this.jobId, leg, this);
            }
        }
    }

    /**
     * Code 1: the job changed; code 2: the vehicle moved.
     */
    @Override
    public final void onSelected(int action) {
        if (action == 1) {
            this.refreshJob();
        } else if (action == 2) {
            this.moveVehicle();
        }
    }

    @Override
    public final void onJobChanged(int type, long id) {
        // A change for this job, or one carrying id 0, triggers a refresh; changes for other jobs
        // are ignored.
        if (id == this.jobId || id == 0) {
            this.refreshJob();
        }
    }

    /**
     * The job's vehicle and driver details have arrived.
     */
    @Override
    public final void onDataUpdated() {
        this.refreshJob();
    }

    final void refreshJob() {
        TrackedJob tracked = this.app.getJobController().getJobSession().getJob(this.jobId);
        // While the session does not hold the job, the screen stays as it was.
        if (tracked == null) {
            return;
        }
        this.job = tracked.job;
        this.pane.setJob(this.job);
        // The vehicle is looked up by the job's company id and its assigned vehicle.
        this.pane.setVehicleAndDriver(this.jobTracker.getVehicleLocation(this.job.companyId, this.job.vehicleState.vehicle), this.jobTracker.getVehicleInfo(this.job.companyId));
        this.pane.refresh();
        // Only an active job can be cancelled or shared.
        boolean active = this.job.isStatusSet();
        this.cancelButton.setVisibility(active ? View.VISIBLE : View.GONE);
        this.shareButton.setVisibility(active && AppConfig.socialSharingEnabled ? View.VISIBLE : View.GONE);

        GeoPoint from = this.job.route.from;
        // The pickup pin is added once and never moved. The map centers on it only if no vehicle
        // marker exists yet.
        if (this.pickupHolder.getRoute() == null && from.isSet()) {
            this.pickupHolder.setRoute(this.map.addMarker(from.lat, from.lon, R.drawable.pin_start));
            if (this.vehicleMarker == null) {
                this.map.centerOn(from.lat, from.lon);
            }
        }
        GeoPoint to = this.job.route.to;
        if (to.isSet()) {
            // A changed destination moves the existing pin instead of adding another, so a route
            // update appears in place.
            if (this.destinationHolder.getRoute() == null) {
                this.destinationHolder.setRoute(this.map.addMarker(to.lat, to.lon, R.drawable.pin_end));
            } else {
                this.destinationHolder.getRoute().setPosition(to.lat, to.lon);
            }
        }
    }

    /**
     * Glides the vehicle marker to the newest position and eases the speed reading to the speed
     * between the last two positions.
     */
    final void moveVehicle() {
        // An empty list leaves the marker and the speed as they are; otherwise index 0 is used as
        // the newest position.
        if (this.jobTracker.getVehicleLocations().isEmpty()) {
            return;
        }
        GeoPoint point = this.jobTracker.getVehicleLocations().get(0).position.toGeoPoint();
        long now = SystemClock.elapsedRealtime();
        // The first position only places the marker; it starts no glide and sets no speed.
        if (this.vehicleMarker == null) {
            this.vehicleMarker = this.map.addMarker(point.lat, point.lon, R.drawable.pin_cab_marker);
        } else {
            // Speed is the distance from the previous target to the new point over the time
            // between them. For example, 50 m in 5000 ms gives 50 × 1000 / 5000 = 10 m/s, and 10 ×
            // 3.6 = 36 km/h. The now > lastFixTime check keeps the divisor positive.
            if (this.lastFixTime != 0 && now > this.lastFixTime) {
                float metersPerSecond = (float) GeoUtils.distanceMeters(this.interpolator.targetPoint, point) * 1000f / (now - this.lastFixTime);
                this.speedometer.animateTo(metersPerSecond * 3.6f);
            }
            // The glide starts from currentPoint when it is set, and otherwise from the previous
            // target.
            this.interpolator.startPoint = this.interpolator.currentPoint != null ? this.interpolator.currentPoint : this.interpolator.targetPoint;
            this.interpolator.step = 0;
            // Removing before posting keeps a single step chain running, even when positions
            // arrive faster than a glide ends.
            this.interpolator.handler.removeCallbacks(this.interpolator.stepRunnable);
            this.interpolator.handler.post(this.interpolator.stepRunnable);
        }
        // Read by the step runnable only after this method returns.
        this.interpolator.targetPoint = point;
        this.lastFixTime = now;
    }

    /**
     * Shows a speed given in km/h in the brand's unit system, e.g. "42 km/h".
     */
    final void setSpeedSpeedometer(float speed) {
        // km/h times 1000 is metres per hour, which goes to convert with unit index 1; labels[1]
        // names that same unit, and %.0f prints a whole number.
        this.speedTextView.setText(String.format("%.0f %s/h", DistanceFormat.unitSystem.convert(speed * 1000f, 1), DistanceFormat.unitSystem.labels[1]));
    }

    @Override
    public final void onComplete() {
        this.refreshJob();
    }

    @Override
    public final void onFailed() {
        // Reached when a cancel or route-update request fails; the screen itself is left
        // unchanged.
        Toast.makeText(this, R.string.Failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAddJobFailed(int offerId) {
    }

    @Override
    public final void onJobAdded(long jobId) {
    }
}
