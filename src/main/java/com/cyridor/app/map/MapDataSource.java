package com.cyridor.app.map;

import com.cyridor.app.account.CompanyInfo;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.devicetracker.datatypes.Waypoint;
import com.cyridor.vehicleicons.VehicleIconCache;

import java.util.ArrayList;

public abstract interface MapDataSource {
    public abstract CompanyInfo getVehicleInfo(int num);

    /**
     * Called with a Waypoint's companyId and vehicleId. Null means no status yet, and the marker
     * asks again on the next update.
     */
    public abstract VehicleStatus getVehicleLocation(int num, int num2);

    public abstract ArrayList<Waypoint> getVehicleLocations();

    public abstract VehicleIconCache getMapProvider();
}
