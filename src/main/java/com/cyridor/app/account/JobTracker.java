/*
 * Keeps the client-side state of one active job: its id, the timestamp of its last update, and at
 * most one vehicle waypoint for the map. It serves map data from the job store's device store and
 * the tracker's icon cache. setActiveJobId switches jobs and attaches or detaches a poll delay
 * source on the shared trigger, so polling runs only while a job id is set. applyUpdate consumes
 * each polled JSON object: it upserts the active job and the "cjob" entry, merges the vehicle
 * location, and notifies SelectionListeners. activeJobId and timestamp are package fields that
 * BookingHub reads when it builds each request.
 */
package com.cyridor.app.account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.app.map.MapDataSource;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.devicetracker.datatypes.Waypoint;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.timing.DelaySource;
import com.cyridor.vehicleicons.VehicleIconCache;

public final class JobTracker implements MapDataSource {

    DelayedTrigger subscriber;

    DeviceTrackerBase vehicleStore;
    JobStore jobStore;
    /**
     * 0 means no active job; BookingHub sends this value with every poll.
     */
    long activeJobId = 0;

    long timestamp = 0;		// timestamp of the last received update

    ArrayList<SelectionListener> listeners;

    ArrayList<Waypoint> vehicleLocations;
    DelaySource pollDelay;

    TrackerDataManager trackerDataManager;

    public JobTracker(TrackerDataManager trackerDataManager, JobStore jobStore, DelayedTrigger subscriber) {
        this.vehicleLocations = new ArrayList<Waypoint>();
        this.pollDelay = new DelaySource(2000);
        this.listeners = new ArrayList<SelectionListener>();
        this.trackerDataManager = trackerDataManager;
        this.subscriber = subscriber;
        this.jobStore = jobStore;
        // The device store is reached through the job store once, at construction.
        vehicleStore = this.jobStore.jobStore;
    }

    private void notifyListeners(int what) {

        for (SelectionListener l : listeners) {
            l.onSelected(what);
        }

    }

    @Override
    public final CompanyInfo getVehicleInfo(int companyId) {
        return vehicleStore.getCompany(companyId);
    }

    @Override
    public final VehicleStatus getVehicleLocation(int companyId, int vehicleId) {
        return vehicleStore.getDevice(companyId, vehicleId);
    }

    @Override
    public final ArrayList<Waypoint> getVehicleLocations() {
        return vehicleLocations;
    }


    public final void setActiveJobId(long id) {

        // Setting the same id again does nothing, so the poll source is not added twice through
        // this path.
        if (activeJobId != id) {
            activeJobId = id;
            // Timestamp restarts at 0, or at the stored job's lastUpdate when the store already
            // knows the job, so a job seen before resumes from its last update.
            timestamp = 0;

            if (id != 0) {
                subscriber.addSource(pollDelay);

                TrackedJob sjob = jobStore.getJob(id);
                if (sjob != null)
                    timestamp = sjob.lastUpdate;
            } else {
                subscriber.removeSource(pollDelay);
            }
            // Cleared so the previous job's vehicle is not drawn for the new one.
            vehicleLocations.clear();
        }
    }

    public final void addListener(SelectionListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public final void applyUpdate(JSONObject v) {
        try {

            // A missing "ts" aborts the whole update; a failure later on leaves the earlier steps
            // applied.
            timestamp = v.getLong("ts");

            JSONObject acti = v.optJSONObject("active");

            if (acti != null) {
                JSONObject act = acti.optJSONObject("job");

                if (act != null) {
                    // After the job is upserted, listeners receive code 1; after a location
                    // change, code 2.
                    RoutedJob j = new RoutedJob(act);
                    jobStore.upsertJob(j, false, 0, timestamp, true);

                    notifyListeners(1);
                    notifyListeners(1);
                }
                JSONArray vlo = acti.optJSONArray("vloc");

                if (vlo != null) {
                    // vehicleLocations holds at most one waypoint. If the segment id and type
                    // match, only its position moves; otherwise it is replaced.
                    Waypoint nwp = new Waypoint(vlo, new E6Point(0, 0));

                    if (vehicleLocations.size() > 0) {
                        Waypoint swp = vehicleLocations.get(0);

                        // Example: a stored waypoint for company 3, vehicle 7 and a new one for
                        // the same pair, so only the position is copied; a different pair replaces
                        // the list content.
                        if ((swp.companyId == nwp.companyId) && (swp.vehicleId == nwp.vehicleId)) {
                            swp.position = nwp.position;
                        } else {
                            vehicleLocations.clear();
                            vehicleLocations.add(nwp);
                        }
                    } else {
                        vehicleLocations.add(nwp);
                    }
                    notifyListeners(2);
                }
            } else if (activeJobId == 0) {
                subscriber.removeSource(pollDelay);
            }


            JSONObject cjb = v.optJSONObject("cjob");

            if (cjb != null) {
                // "cjob" is upserted with the same timestamp whether or not an "active" section
                // was present.
                jobStore.upsertJobFromJson(cjb, timestamp, true);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }


    @Override
    public final VehicleIconCache getMapProvider() {
        return this.trackerDataManager.iconCache;
    }

    public final void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public final long getActiveJobId() {
        return activeJobId;
    }
}
