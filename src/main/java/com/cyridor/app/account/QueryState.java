/*
 * Holds the latest fare query outcome, shared with FareQueryManager, which writes the
 * package-private fields directly and replaces items on each 'query' reply; the getters give
 * others read access.
 */
package com.cyridor.app.account;

import java.util.ArrayList;
import java.util.List;

public final class QueryState {
    // 0: results received, 1: query pending, 2: query failed
    int status;
    /**
     * Stays -1 until a reply carries 'splash'; isQueryReady needs 0 or more.
     */
    int splashTime;
    long timestamp;
    List<FareOption> items;

    final FareQueryManager owner;

    public QueryState(FareQueryManager owner) {
        this.owner = owner;
        status = 0;
        splashTime = -1;
        timestamp = SessionManager.getServerTime();
        items = new ArrayList<FareOption>();
    }

    public final int getStatus() {
        return status;
    }

    public final List<FareOption> getItems() {
        return items;
    }

    public final int getSplashTime() {
        return splashTime;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
