/*
 * Holds a company's display name and the tracker that created it.
 */
package com.cyridor.app.account;

public final class CompanyInfo {
    final DeviceTrackerBase owner;
    public String name;

    public CompanyInfo(DeviceTrackerBase owner) {
        this.owner = owner;
    }
}
