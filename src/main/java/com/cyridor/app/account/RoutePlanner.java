/*
 * Holds a two-stop route: index 0 is the start stop, seeded at construction from the current
 * location, and any other index is the end stop. setStop passes both stop positions to the
 * RouteResolver and notifies every RouteListener. The resolver reports back through
 * onStateChanged, which writes a resolved address into a stop or clears it. stashEnd and
 * restoreEnd set aside one end node and put it back.
 */
package com.cyridor.app.account;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.cyridor.datatypes.DateSelection;
import com.cyridor.datatypes.address.AccurateNode;
import com.cyridor.datatypes.address.AddressHolder;
import com.cyridor.datatypes.address.LocationNode;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.geocode.GeocoderService;
import com.cyridor.geocode.LocationFix;
import com.cyridor.geocode.RouteObserver;
import com.cyridor.geocode.RouteResolver;
import com.cyridor.network.NetworkStatusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RoutePlanner implements RouteObserver {
    private StopHolder startStop = new StopHolder(0);
    private StopHolder endStop = new StopHolder(1);
    private DateSelection routeData = new DateSelection();
    private List<RouteListener> listeners = new ArrayList<>();
    /**
     * Set by stashEnd and cleared only by clearSaved; restoreEnd leaves it set, so the same node
     * can be restored more than once.
     */
    private LocationNode savedStop;
    private Context context;
    private GeocoderService storage;

    RouteResolver navigator;

    public final void clearSaved() {
        this.savedStop = null;
    }

    public final void stashEnd() {
        // Stashing an empty end stop stores null, so a later restoreEnd does nothing.
        this.savedStop = this.getStop(1).getNode();
        // Cleared through setStop so the resolver and listeners see the removal.
        this.setStop(null, 1);
    }

    public final void restoreEnd() {
        if (this.savedStop != null) {
            this.setStop(this.savedStop, 1);
        }

    }

    public final void setAddress(Address address, int stopIndex) {
        StopHolder holder = this.getStop(stopIndex);
        // Does nothing, and notifies no one, when the stop is empty or its node yields no
        // AddressHolder.
        if (holder.getNode() != null) {
            AddressHolder addressHolder = holder.getNode().asHolder();
            if (addressHolder != null) {
                addressHolder.setAddress(address);
                this.notifyListeners();
            }

        }
    }

    private void clearStop(int stopIndex) {
        StopHolder holder = this.getStop(stopIndex);
        if (holder.getNode() != null) {
            AddressHolder addressHolder = holder.getNode().asHolder();
            if (addressHolder != null) {
                addressHolder.clear();
                this.notifyListeners();
            }

        }
    }

    /**
     * Listeners must not add or remove themselves inside onRouteChanged, because ArrayList's
     * iterator fails fast on changes.
     */
    private void notifyListeners() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            RouteListener listener = (RouteListener) iterator.next();
            listener.onRouteChanged();
        }

    }

    public RoutePlanner(Context context, Location current, NetworkStatusListener statusListener) {
        this.context = context;
        this.storage = new GeocoderService(this.context);
        // The start stop is filled before the resolver exists, so no endpoints are sent until the
        // first setStop.
        this.startStop.setNode(new AccurateNode(new LocationFix(current)));
        this.navigator = new RouteResolver(statusListener, this.storage);
        // Registers this planner so that resolver state changes arrive in onStateChanged.
        this.navigator.addListener(this);
    }

    // 0 selects the start stop, any other index the end stop
    public final StopHolder getStop(int index) {
        return index == 0 ? this.startStop : this.endStop;
    }

    public final void addListener(RouteListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public final void setStop(LocationNode node, int index) {
        this.getStop(index).setNode(node);
        // Both positions are sent on every call, with null for an empty stop; example:
        // setStop(node, 1) with a start set sends the start position and node's position.
        this.navigator.setEndpoints(this.startStop.getNode() != null ? this.startStop.getNode().getFix()
                .getPosition() : null, this.endStop.getNode() != null ? this.endStop.getNode()
                .getFix().getPosition() : null);
        this.notifyListeners();
    }

    public final boolean hasStart() {
        return this.startStop.hasNode();
    }

    public final DateSelection getRouteData() {
        return this.routeData;
    }

    public final void removeListener(RouteListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final void onStateChanged(int state) {
        // UPDATED states copy the resolver's address into the matching stop; GEOCODE states clear
        // that stop's address. Any other state is ignored.
        switch (state) {
            case UPDATED_FROM_ADDRESS:
                this.setAddress(this.navigator.getFromAddress(), 0);
                break;
            case UPDATED_TO_ADDRESS:
                this.setAddress(this.navigator.getToAddress(), 1);
                break;
            case GEOCODE_FROM:
                this.clearStop(0);
                break;
            case GEOCODE_TO:
                this.clearStop(1);
                break;
            default:
                break;
        }

    }

    public final RouteResolver getNavigator() {
        return this.navigator;
    }
}
