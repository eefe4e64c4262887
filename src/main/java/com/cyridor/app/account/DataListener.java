/*
 * Callback that DeviceTrackerBase calls after each parsed batch of vehicle data.
 */
package com.cyridor.app.account;

public interface DataListener {
    void onDataUpdated();
}
