/*
 * Notified by RoutePlanner whenever a stop or its address changes.
 */
package com.cyridor.app.account;

public interface RouteListener {
    void onRouteChanged();
}
