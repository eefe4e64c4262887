/*
 * Holds the per-vehicle map state that VehicleMarkerManager reads and updates: position, map
 * overlay, status, icon, and flags for label display and filtering.
 */
package com.cyridor.app.map;

import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.map.MapMarker;
import com.cyridor.vehicleicons.VehicleIcon;

public final class VehicleMarker
{
	E6Point location;
	public MapMarker overlay;
  public VehicleStatus vehicle;
  VehicleIcon icon;
  boolean labelShown;
  boolean filtered;
  long lastUpdate;
  final VehicleMarkerManager manager;

  public VehicleMarker(VehicleMarkerManager vmm)
  {
    this.manager = vmm;
    // -1 means never stamped by an update pass; the manager overwrites it with its pass count.
    this.lastUpdate = -1L;
    this.filtered = false;
  }
}
