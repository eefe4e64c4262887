/*
 * Gets RecentLocations codes: 0/1 load result, 2/3 store result, 4 list changed.
 */
package com.cyridor.app.account;

public interface RecentLocationsListener {
    void onStorageResult(int status);
}
