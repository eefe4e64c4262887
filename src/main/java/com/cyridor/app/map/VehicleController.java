/*
 * Thin facade that forwards label refreshes and marker updates to its VehicleMarkerManager, which
 * does all the work.
 */
package com.cyridor.app.map;

public final class VehicleController {

    VehicleMarkerManager manager;

    public VehicleController(VehicleMarkerManager manager2) {
        this.manager = manager2;
    }

    public final void refreshLabels() {
        this.manager.updateLabels();
    }

    public final void updateMarkers() {
        this.manager.updateVehicles();
    }
}
