/*
 * Caches vehicle statuses under a combined company/vehicle id and company records under the
 * company id. getDevice returns a cached status at once, and for an unknown vehicle it queues the
 * combined id and schedules one delayed refreshTask on the handler. That task splits every queued
 * id back into company and vehicle ids and passes the per-company lists to the subclass through
 * onVehiclesGrouped. The protected parseResponse stores statuses from a server payload, removes
 * them from the queue, creates each company record once and then notifies every DataListener.
 */
package com.cyridor.app.account;

import android.os.Handler;

import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.network.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceTrackerBase implements ResultCallback {
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so refreshTask runs
     * on that thread; the maps and set have no locking.
     */
    Handler handler = new Handler();
    HashMap<Long, VehicleStatus> devices = new HashMap();
    HashMap<Integer, CompanyInfo> companies = new HashMap();
    /**
     * Combined ids requested through getDevice but not yet returned. Only parseResponse removes
     * ids, so an id the server never answers stays here and is grouped again in the next refresh
     * run.
     */
    protected HashSet<Long> pendingIds = new HashSet();
    /**
     * True from scheduling until refreshTask finishes, so repeated getDevice calls do not post
     * extra runs.
     */
    protected boolean refreshScheduled = false;
    private Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            // With nothing pending the subclass is not called, but the flag below is still reset.
            if (!DeviceTrackerBase.this.pendingIds.isEmpty()) {
                HashMap grouped = new HashMap();
                Iterator iterator = DeviceTrackerBase.this.pendingIds.iterator();

                while (iterator.hasNext()) {
                    Long v = (Long) iterator.next();
                    // Each combined id is split back into the company key and the vehicle id, so
                    // one list is built per company.
                    Integer companyId = Integer.valueOf(VehicleStatus.getWholePart(v.
                            longValue()));
                    Integer vehicleId = Integer.valueOf(VehicleStatus.getFractionPart(v));
                    ArrayList list = (ArrayList) grouped.get(companyId);
                    if (list == null) {
                        list = new ArrayList();
                        grouped.put(companyId, list);
                    }

                    list.add(vehicleId);
                }

                // Keys are company ids and values are vehicle ids; order within a list follows
                // HashSet iteration, not request order.
                onVehiclesGrouped(grouped);
            }
            // Reset after dispatch so the next unknown vehicle schedules a new run; pendingIds
            // itself is not cleared here.
            DeviceTrackerBase.this.refreshScheduled = false;

        }
    };
    ArrayList<DataListener> listeners = new ArrayList();

    protected abstract void onVehiclesGrouped(HashMap<Integer, ArrayList<Integer>> data);

    /**
     * Precedence: a non-empty "coname" tag on the status, then a non-empty defaultName, then the
     * company's name, else null. Example: status tags without "coname" give "" from optString, and
     * with defaultName "" the result is company.name.
     */
    public static String resolveCompanyName(VehicleStatus status, String defaultName, CompanyInfo company) {
        String name = null;
        if (status != null) {
            name = status.tags.optString("coname");
            if (name != null && name.length() > 0) {
                return name;
            }
        }

        if (defaultName != null && defaultName.length() > 0) {
            return defaultName;
        } else {
            return company != null ? company.name : null;
        }
    }

    /**
     * Registering the same listener twice has no effect, so it is notified once per update.
     */
    public final void addListener(DataListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public final CompanyInfo getCompany(int companyId) {
        return this.companies.get(companyId);
    }

    /**
     * Expects "co" as an array of objects, each with "cid", "vs" and "name". A JSONException stops
     * parsing: entries stored before it remain, and listeners are not notified.
     */
    protected final void parseResponse(JSONObject payload) {
        try {
            JSONArray companiesJson = payload.getJSONArray("co");

            for (int i = 0; i < companiesJson.length(); ++i) {
                JSONObject company = companiesJson.getJSONObject(i);
                int companyId = company.getInt("cid");
                JSONArray vehicles = company.getJSONArray("vs");

                for (int i1 = 0; i1 < vehicles.length(); ++i1) {
                    JSONObject vehicle = vehicles.getJSONObject(i1);
                    VehicleStatus status = new VehicleStatus();
                    status.fromJson(vehicle);
                    Long combinedId = Long.valueOf(VehicleStatus.combine(companyId, status.vehicleId));
                    this.devices.put(combinedId, status);
                    this.pendingIds.remove(combinedId);
                }

                // An existing company record keeps its first name; later responses never overwrite
                // it.
                if (this.companies.get(Integer.valueOf(companyId)) == null) {
                    CompanyInfo info = new CompanyInfo(this);
                    info.name = company.getString("name");
                    this.companies.put(Integer.valueOf(companyId), info);
                }
            }

            // Listeners run once per response, after every company has been stored.
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                DataListener listener = (DataListener) iterator.next();
                listener.onDataUpdated();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final VehicleStatus getDevice(int companyId, int vehicleId) {
        // Returns null for an uncached vehicle; the data arrives later through parseResponse and a
        // DataListener. Vehicle id 0 is never queued.
        long combinedId = VehicleStatus.combine(companyId, vehicleId);
        VehicleStatus device = this.devices.get(Long.valueOf(combinedId));
        if (device == null && vehicleId != 0) { // unknown vehicles are queued for one batched lookup
            Long pendingId = Long.valueOf(combinedId);
            if (!this.pendingIds.contains(pendingId)) {
                this.pendingIds.add(pendingId);
                if (!this.refreshScheduled) {
                    this.refreshScheduled = true;
                    // Example: three getDevice calls for unknown vehicles within 500 ms post one
                    // run that groups all three ids.
                    this.handler.removeCallbacks(this.refreshTask);
                    this.handler.postDelayed(this.refreshTask, 500L);
                }
            }
        }

        return device;
    }

    public final void removeListener(DataListener listener) {
        this.listeners.remove(listener);
    }
}
