/*
 * Sends provider queries through ProviderManager, with this object as the callback, and turns the
 * JSON replies into shared state: QueryState holds per-provider fare options and ProviderCapsStore
 * holds vehicle capabilities. requestFare asks for capabilities. requestFareWithTracking asks for
 * providers for a routed job but reuses the last query while origin, destination and job tags stay
 * nearly the same. sendFareRequest sends a call to one provider. Replies arrive through
 * onResponse, keyed by 'query', 'multiple' or 'caps', or through onError. QueryListener objects
 * hear of fare results and resets, and DataChangeListener objects hear of capability changes.
 */
package com.cyridor.app.account;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.api.ProviderManager;
import com.cyridor.api.ResponseListener;
import com.cyridor.app.adapters.VehicleTypeEntry;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.json.JsonHelper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.data.provider.ProviderCaps;
import com.cyridor.common.data.vehicle.VehicleType;
import com.cyridor.common.data.vehicle.VehicleVersion;
import com.cyridor.datatypes.Call;
import com.cyridor.datatypes.FareQuery;
import com.cyridor.datatypes.Operator;
import com.cyridor.datatypes.PriceInfo;
import com.cyridor.datatypes.TimeInfo;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.geocode.BestLocationProvider;
import com.cyridor.geocode.LocationFix;
import com.cyridor.options.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FareQueryManager implements ResponseListener {
    /**
     * Shared two ways: QueryState keeps this manager as owner, and onResponse writes its
     * package-private fields directly.
     */
    QueryState state = new QueryState(this);
    /**
     * Its owner points back here; onResponse clears and refills it on each 'caps' reply.
     */
    private ProviderCapsStore caps = new ProviderCapsStore(this);

    private SessionManager session;
    private Context context = null;
    private ProviderManager requester = new ProviderManager();
    /**
     * Package-private and iterated directly by onResponse as well as by notifyQueryListeners.
     */
    List<QueryListener> listeners = new ArrayList<QueryListener>();
    private List<DataChangeListener> updateListeners = new ArrayList<DataChangeListener>();

    /**
     * Last query sent by requestFareWithTracking. Its origin, destination, nanoTime timestamp and
     * job values decide whether the next call may skip a query: rank holds passengers, level holds
     * bags and score holds pidx. onResponse also measures result distances from its location.
     */
    FareQuery currentFare = null;
    private BestLocationProvider locationSource = null;
    private long queryExpiry;

    private int fareCount = 0;
    int companyFilter = 0;
    int indexFilter = 0;

    private StopHolder pendingFare;

    /**
     * System.nanoTime value that isQueryReady must pass; it is 0 until resetQuery sets it.
     */
    private long quietUntil = 0;

    CyriDorAppBase app;

    /**
     * The context must be a CyriDorAppBase, or the cast throws ClassCastException. A
     * companyFilter or indexFilter of 0 or less turns that filter off.
     */
    public FareQueryManager(Context context, SessionManager session, BestLocationProvider locationSource, int companyFilter, int indexFilter) {
        app = (CyriDorAppBase) context;
        this.session = session;
        this.context = context;
        this.locationSource = locationSource;
        this.companyFilter = companyFilter;
        this.indexFilter = indexFilter;
    }

    /**
     * Listeners must not add or remove listeners inside the callback, because the for-each over
     * the ArrayList would throw ConcurrentModificationException. This runs on each 'query' reply
     * and when requestFareWithTracking reuses its last query.
     */
    final void notifyQueryListeners() {
        for (QueryListener listener : listeners) {
            listener.onFaresChanged();
        }
    }

    private void notifyUpdateListeners() {
        for (DataChangeListener listener : updateListeners) {
            listener.onDataChanged();
        }
    }

    public final QueryState getState() {
        return state;
    }

    /**
     * Linear scan of the current items for the first one with a matching provider id. Returns null
     * when none matches, including before any reply or after onError clears the list.
     */
    public final FareOption findFare(long providerId) {
        FareOption pFare = null;
        for (FareOption fare : state.items) {
            if (fare.provider != null && fare.provider.id == providerId) {
                pFare = fare;
                break;
            }
        }
        return pFare;
    }

    /**
     * Duplicates are ignored by equals, so a listener registered twice is still called once and
     * removed by one removeListener.
     */
    public final void addListener(QueryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void addUpdateListener(DataChangeListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    /**
     * Sends a call for one provider; passengers goes into the index field and the device id into
     * the token. lFrom must have a node and a fix. The destination and its type are added only
     * when lTo has a node whose position is set.
     */
    public final void sendFareRequest(StopHolder lFrom, StopHolder lTo, Operator provider, int passengers, int callType) {
        Call ride = new Call();
        ride.providerId = provider.id;
        ride.token = this.session.getDeviceId();
        ride.location = lFrom.getNode().getFix().getPosition();
        ride.fromType = lFrom.getNode().getType();
        ride.callType = callType;
        ride.index = passengers;
        if (lTo != null && lTo.getNode() != null && lTo.getNode().getFix().getPosition().isSet()) {
            ride.toLocation = lTo.getNode().getFix().getPosition();
            ride.toType = lTo.getNode().getType();
        }
        ride.localTimestamp = System.currentTimeMillis();
        requester.callProvider(ride, this);
    }

    /**
     * Dispatches on the reply key, which must not be null. 'query' and 'multiple' ignore a null
     * message, while 'caps' treats it as an empty reply but still ends the requesting state and
     * notifies update listeners. A JSONException is printed and ends its branch where it is
     * thrown, so fields assigned before it keep their new values.
     */
    @Override
    public final void onResponse(String key, JSONObject message) {
        if (key.equals("query")) {
            if (message != null) {
                try {
                    // 'data' and 'providers' are required and throw when missing. 'splash'
                    // defaults to -1, which keeps isQueryReady false, and 'ts' defaults to the
                    // current server time.
                    JSONObject q = message.getJSONObject("data");
                    JSONArray providers = q.getJSONArray("providers");
                    JSONArray fares = q.optJSONArray("fares");
                    state.splashTime = q.optInt("splash", -1);
                    state.timestamp = q.optLong("ts", SessionManager.getServerTime());
                    JSONArray infos = q.optJSONArray("infos");
                    // A fresh list rather than a clear, so a list obtained earlier through
                    // getItems keeps the previous results.
                    state.items = new ArrayList<FareOption>();
                    // Per-provider info is keyed by its 'pid', which is 0 when missing; a later
                    // info with the same pid overwrites an earlier one. Each provider below picks
                    // up its entries by id.
                    HashMap<Long, PriceInfo> fareMap = new HashMap<Long, PriceInfo>();
                    HashMap<Long, TimeInfo> slotMap = new HashMap<Long, TimeInfo>();
                    HashMap<Long, List<Option>> requirementMap = new HashMap<Long, List<Option>>();
                    if (infos != null) {
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.getJSONObject(i);
                            PriceInfo fare = PriceInfo.fromJson(info.optJSONObject("fare"));
                            TimeInfo slot = TimeInfo.fromJson(info.optJSONObject("slot"));
                            long pid = info.optLong(PriceInfo.pidKey);
                            if (fare != null) {
                                fare.pid = pid;
                                fareMap.put(fare.pid, fare);
                            }
                            if (slot != null) {
                                slot.pid = pid;
                                slotMap.put(slot.pid, slot);
                            }
                            JSONObject req = info.optJSONObject("req");
                            if (req != null) {
                                JSONArray reqs = req.optJSONArray("r");
                                if (reqs != null) {
                                    // Options that parse to null are dropped, so an 'r' array of
                                    // only such items still stores an empty list. A missing 'r'
                                    // leaves the provider's requirements null.
                                    ArrayList<Option> req_list = new ArrayList<Option>();
                                    for (int j = 0; j < reqs.length(); j++) {
                                        Option opt = Option.fromJson(reqs.getJSONObject(j));
                                        if (opt != null)
                                            req_list.add(opt);
                                    }
                                    requirementMap.put(pid, req_list);
                                }
                            }
                        }
                    }
                    JSONObject cardpay = q.optJSONObject("cardpay");
                    JSONObject pidxToProc = null;
                    if (cardpay != null) {
                        pidxToProc = cardpay.optJSONObject("pidx_to_proc");
                    }
                    // Distances are measured from the tracked query's origin, or from a default
                    // GeoPoint when requestFareWithTracking has not sent one.
                    LocationFix currentLocation = new LocationFix(state.owner.currentFare != null ? state.owner.currentFare.location : new GeoPoint());
                    for (int i = 0; i < providers.length(); i++) {
                        FareOption fareItem = new FareOption();
                        JSONObject provider = providers.getJSONObject(i);

                        // With companyFilter 7, only providers whose 'did' is 7 are kept; a
                        // missing 'did' reads as 0 and is skipped.
                        if (state.owner.companyFilter > 0)
                            if (provider.optInt("did") != state.owner.companyFilter)
                                continue;

                        //Use only the specified index if it is set
                        if (state.owner.indexFilter > 0)
                            if (provider.optInt("idx") != state.owner.indexFilter)
                                continue;

                        fareItem.provider = new Operator();
                        fareItem.provider.fromJson(provider);
                        fareItem.fare = fareMap.get(fareItem.provider.id);
                        fareItem.slot = slotMap.get(fareItem.provider.id);
                        fareItem.requirements = requirementMap.get(fareItem.provider.id);
                        // The lookup key is the provider index as a decimal string, e.g. index 3
                        // is looked up as "3". Without cardpay, or when the index is not listed,
                        // processor is 0.
                        Integer proc = null;
                        if (pidxToProc != null) {
                            proc = pidxToProc.optInt(Integer.toString(fareItem.provider.index), 0);
                        }
                        fareItem.processor = proc != null ? proc : 0;
                        fareItem.distance = currentLocation.distanceTo(fareItem.provider.location);
                        state.items.add(fareItem);
                    }
                    // Fare listeners run before status becomes 0, so getStatus inside
                    // onFaresChanged still shows the earlier value, such as 1 after
                    // requestFareWithTracking. onQueryReset follows with status 0.
                    state.owner.notifyQueryListeners();
                    // 0: results received
                    state.status = 0;
                    for (QueryListener listener : listeners) {
                        listener.onQueryReset();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (key.equals("multiple")) {
            if (message != null) {
                try {
                    // Listeners get onProvidersReceived only once 'data' and its 'providers' array
                    // parse; nothing else in the reply is read.
                    JSONObject q = message.getJSONObject("data");
                    JSONArray providers = q.getJSONArray("providers");
                    for (QueryListener listener : listeners) {
                        listener.onProvidersReceived();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (key.equals("caps")) {
            try {
                // Cleared first, so a null message or a parse failure still ends the requesting
                // state set by requestFare.
                caps.requesting = false;
                if (message != null) {
                    JSONObject q = message.getJSONObject("data");
                    caps.timestamp = q.optLong("ts", 0);
                    caps.clear();
                    JSONArray pcaps = q.optJSONArray("pcaps");
                    try {
                        // A missing pcaps or providers array is skipped. Only JSONException is
                        // caught here.
                        if (pcaps != null) Log.d("TES", "Received " + pcaps.toString(4));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    for (int i = 0; pcaps != null && i < pcaps.length(); i++) {
                        ProviderCaps pcap = JsonHelper.fromJson(pcaps.optJSONObject(i), ProviderCaps.class);
                        caps.providerCaps.add(pcap);
                    }
                    JSONArray providers = q.optJSONArray("providers");
                    for (int i = 0; providers != null && i < providers.length(); i++) {
                        Operator provider = new Operator();
                        provider.fromJson(providers.optJSONObject(i));
                        caps.providers.add(provider);
                    }
                    // One shared entry for type id 0, named from resources, to which every vehicle
                    // type with id 0 maps. It collects the largest seats, luggage and wheelchairs
                    // over every version of every provider that passes the filter and lists at
                    // least one vehicle type.
                    VehicleTypeInfo unspec = new VehicleTypeInfo(caps);
                    unspec.name = caps.owner.context.getResources().getString(R.string.vehicle_type_unspecified);
                    for (ProviderCaps pcap : caps.providerCaps) {
                        // AppConfig's own filters apply here, not this manager's; a value of 0 or
                        // less turns each one off.
                        if (AppConfig.filterEnabled) {
                            if (AppConfig.providerIndex > 0 && AppConfig.providerIndex != pcap.pidx)
                                continue;
                            if (AppConfig.companyFilter > 0 && AppConfig.companyFilter != pcap.company_id) continue;
                        }
                        for (VehicleType vehicle_type : pcap.vehicle_types) {
                            VehicleTypeInfo newEntry = new VehicleTypeInfo(caps);
                            newEntry.id = vehicle_type.id;
                            newEntry.name = vehicle_type.name;
                            if (newEntry.id == 0) ///Prevent duplicate 'unspecified' types
                            {
                                newEntry = unspec;
                            }
                            // contains and equals compare ids only, so for an id already listed,
                            // newEntry is swapped for the listed object and the maxima below build
                            // up on it. For example, two providers that both offer type 3 give one
                            // entry holding the larger counts of both.
                            if (!caps.vehicleTypes.contains(newEntry))
                                caps.vehicleTypes.add(newEntry);
                            else {
                                for (VehicleTypeInfo qEntry : caps.vehicleTypes) {
                                    if (newEntry.equals(qEntry)) {
                                        newEntry = qEntry;
                                    }
                                }
                            }
                            // Raises the entry's counts to the largest among this provider's
                            // versions of its type. For example, versions with 4 and 7 seats leave
                            // seats at 7 or more.
                            for (VehicleVersion version : pcap.vehicle_versions) {
                                if (version.type == newEntry.id) {
                                    if (newEntry.seats < version.seats) newEntry.seats = version.seats;
                                    if (newEntry.luggage < version.luggage) newEntry.luggage = version.luggage;
                                    if (newEntry.wheelchairs < version.wc) newEntry.wheelchairs = version.wc;
                                }
                                if (unspec.seats < version.seats) unspec.seats = version.seats;
                                if (unspec.luggage < version.luggage) unspec.luggage = version.luggage;
                                if (unspec.wheelchairs < version.wc) unspec.wheelchairs = version.wc;
                            }
                        }
                    }
                    for (VehicleTypeInfo type : caps.vehicleTypes) {
                        caps.fareInfos.add(new VehicleTypeEntry(type));
                    }
                    // Keep the selected vehicle type if it is still offered, otherwise prefer the unspecified type
                    if (!caps.vehicleTypes.isEmpty()) {
                        boolean assignType = false;
                        if (app.getRoutePlanner().getRouteData().provider != null) {
                            // contains calls the selected type's equals, so a selection is kept
                            // when any listed type has the same id, even though it stays the older
                            // object.
                            if (!caps.vehicleTypes.contains(app.getRoutePlanner().getRouteData().provider)) {
                                assignType = true;
                            }
                        } else {
                            assignType = true;
                        }
                        // When nothing is selected, the first listed type is taken. A listed type
                        // with id 0 replaces any selection and ends the loop, so types 3, 0 and 5
                        // select 0.
                        if (assignType) {
                            for (VehicleTypeInfo info : app.getFareQueryManager().caps.vehicleTypes) {
                                if (app.getRoutePlanner().getRouteData().provider == null) {
                                    app.getRoutePlanner().getRouteData().provider = info;
                                }
                                if (info.id == 0) {
                                    app.getRoutePlanner().getRouteData().provider = info;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for every 'caps' reply, including a null message or a JSONException.
            notifyUpdateListeners();
        }
    }

    /**
     * Returns false and sends nothing when lFrom is null or its position is unset; otherwise
     * returns true. It empties caps and sets requesting before notifying update listeners, so they
     * see the pending state, and then asks for capabilities. distPriority is the distance from the
     * origin to the device's current location. Neither currentFare nor the query status changes
     * here.
     */
    public final boolean requestFare(StopHolder lFrom, StopHolder lTo) {
        boolean changed = true;
        if (lFrom == null || !lFrom.getNode().getFix().getPosition().isSet()) {
            return false;
        }
        this.pendingFare = lFrom;
        this.queryExpiry = System.currentTimeMillis() + 60000;
        {
            if (lFrom == null || !lFrom.getNode().getFix().getPosition().isSet()) {
            } else {
                caps.clear();
                caps.requesting = true;
                notifyUpdateListeners();
                LocationFix loc = lFrom.getNode().getFix();
                Location currentLocation = this.locationSource.getLocation();
                LocationFix currLoc = new LocationFix(currentLocation);
                float distPriority = loc.distanceTo(currLoc);
                FareQuery fare = new FareQuery(SessionManager.getBaseTime(), session.getDeviceId(), lFrom, lTo, distPriority);
                requester.queryCapabilities(fare, this);
            }
        }
        return changed;
    }

    /**
     * Returns false when lFrom is null or has no position, and false when the last query is
     * reused, in which case fare listeners are only notified again. Returns true when a new query
     * is sent. Reuse needs an earlier query whose status is not 2.
     */
    public final boolean requestFareWithTracking(StopHolder lFrom, StopHolder lTo, RoutedJob job) {
        boolean changed = true;
        if (lFrom == null || !lFrom.getNode().getFix().getPosition().isSet()) {
            return false;
        }
        {
            boolean doReset = false;
            // 2: last query failed
            if (currentFare != null && state.getStatus() != 2) {
                // Whole seconds since the last query, truncated: 10.9 s gives 10, which still
                // passes the age > 10 check.
                long age = (System.nanoTime() - currentFare.timestamp) / 1000000000;
                float distFrom = lFrom.getNode().getFix().distanceTo(currentFare.location);
                float distTo = 0;

                // When both destinations are present, distTo is the distance between them. When
                // exactly one is present (lTo with a node, or a set stored destination), it is
                // 100000, which forces a new query. When neither is present, it is 0.
                if (lTo != null && lTo.getNode() != null && currentFare.toLocation.isSet()) {
                    distTo = lTo.getNode().getFix().distanceTo(currentFare.toLocation);
                } else if (currentFare.toLocation.isSet() != (lTo != null && lTo.getNode() != null)) {
                    distTo = 100000;
                }
                int passengers = -1;
                int bags = -1;
                int pidx = -1;
                try {
                    // If tags lack a key, the values not yet read stay -1 and are compared as
                    // they are.
                    passengers = new JSONObject(job.extra.tags).getInt("passengers");
                    bags = new JSONObject(job.extra.tags).getInt("bags");
                    pidx = job.extra.pidx;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any change forces a new query: the origin moved more than 25, the age is over 10
                // s, the destinations differ at all, or pidx, bags or passengers differ from the
                // stored score, level or rank. For example, an origin 30 away from the last one,
                // or one extra bag, sends again.
                if (distFrom > 25 || age > 10 || distTo > 0 || pidx != currentFare.score || bags != currentFare.level || passengers != currentFare.rank) {
                    doReset = true;
                }
            } else {
                doReset = true;
            }
            if (doReset == false) {
                changed = false;
                this.notifyQueryListeners();
            } else {
                if (lFrom == null || !lFrom.getNode().getFix().getPosition().isSet()) {
                } else {
                    // 1: query pending
                    state.status = 1;
                    for (QueryListener listener : listeners) {
                        listener.onQueryReset();
                    }
                    LocationFix loc = lFrom.getNode().getFix();
                    Location currentLocation = this.locationSource.getLocation();
                    LocationFix currLoc = new LocationFix(currentLocation);
                    float distPriority = loc.distanceTo(currLoc);
                    FareQuery fare = new FareQuery(SessionManager.getBaseTime(), session.getDeviceId(), lFrom, lTo, distPriority);
                    requester.queryProvidersWithJob(fare, job, this);
                    // Replaced right after sending. The job values are read again from the tags
                    // and stored for the next comparison, and the timestamp uses nanoTime to match
                    // the age computation.
                    currentFare = fare;
                    currentFare.timestamp = System.nanoTime();
                    try {
                        currentFare.rank = new JSONObject(job.extra.tags).getInt("passengers");
                        currentFare.level = new JSONObject(job.extra.tags).getInt("bags");
                        currentFare.score = job.extra.pidx;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fareCount++;
                }
            }
        }
        return changed;
    }

    public final ProviderCapsStore getCaps() {
        return this.caps;
    }

    public final void removeListener(QueryListener qListener) {
        listeners.remove(qListener);
    }

    public final void removeUpdateListener(DataChangeListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Keeps isQueryReady false for 600 s (600000000000 ns) and marks the splash as unknown. A
     * later 'query' reply sets splashTime again, but the quiet period still has to run out.
     */
    public final void resetQuery() {
        this.quietUntil = System.nanoTime() + 600000000000L;
        state.splashTime = -1;
    }

    /**
     * Ready needs at least one fare item, a splash of 0 or more from the last reply, and the quiet
     * period to have passed. For example, right after resetQuery it is false even with items.
     */
    public final boolean isQueryReady() {
        boolean ready = false;
        if (state.getItems().size() > 0 && state.getSplashTime() >= 0 && quietUntil < System.nanoTime()) {
            ready = true;
        }
        return ready;
    }

    /**
     * Clears items in place rather than replacing the list, and sets status 2 so the next
     * requestFareWithTracking sends a fresh query. It tells fare listeners of the reset, shows a
     * short connection-error toast, and ends the capabilities requesting state before notifying
     * update listeners.
     */
    @Override
    public final void onError() {
        state.items.clear();
        // 2: query failed
        state.status = 2;
        for (QueryListener listener : listeners) {
            listener.onQueryReset();
        }
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
        caps.requesting = false;
        notifyUpdateListeners();
    }
}
