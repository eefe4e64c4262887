/*
 * Keeps one VehicleMarker per company and vehicle pair and mirrors the data source's waypoints
 * onto map overlays. updateVehicles must run first: it stamps each listed marker with the pass
 * number and fetches status and icon. When anything changed, it also adds, moves or removes
 * overlays, adding new ones hidden. updateLabels then sets the icon, title and snippet on overlays
 * that have an icon and makes them visible. It redoes already labelled ones only when the zoom
 * crosses level 16 or 19.
 */
package com.cyridor.app.map;

import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.app.base.AppConfig;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.devicetracker.datatypes.Waypoint;
import com.cyridor.geocode.DistanceFormat;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.map.MapController;
import com.cyridor.map.MapMarker;
import com.cyridor.map2.MapState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class VehicleMarkerManager
{
	/**
	 * Starts at -1, below both thresholds, so the first zoom at 16 or above counts as a crossing.
	 */
	float lastZoom;
	float zoom;
	GeoPoint referencePoint;
  /**
   * Incremented once per updateVehicles; markers holding the current value are exactly those in
   * the latest waypoint list.
   */
  private int updateCount;
  MapDataSource dataSource;
  public HashMap<Long, VehicleMarker> markers;
  private MapController mapController;
  /**
   * Unfiltered markers from the latest list; its size is compared with the waypoint count to catch
   * additions and removals.
   */
  private ArrayList<VehicleMarker> visibleMarkers;

  public VehicleMarkerManager(MapDataSource dataProvider, MapController mapController)
  {
    this.lastZoom = -1.0f;
    this.zoom = 0.0f;
    this.referencePoint = new GeoPoint();
    this.updateCount = 0;
    this.markers = new HashMap<Long, VehicleMarker>();
    this.visibleMarkers = new ArrayList<VehicleMarker>();
    this.dataSource = dataProvider;
    this.mapController = mapController;
  }

  public final boolean updateVehicles()
  {
    this.updateCount += 1;
    ArrayList<Waypoint> loc = this.dataSource.getVehicleLocations();
    // For example, 5 waypoints against 4 visible markers sets the flag before the loop starts.
    boolean sizeChanged = loc.size() != this.visibleMarkers.size();

    for (Waypoint waypoint : loc) {
      Long key = VehicleStatus.combine(waypoint.companyId, waypoint.vehicleId);
      VehicleMarker marker2 = this.markers.get(key);
      if (marker2 == null) {
        marker2 = new VehicleMarker(this);
        this.markers.put(key, marker2);
        sizeChanged = true;
        marker2.lastUpdate = this.updateCount;
        // E6Point takes longitude before latitude, matching every other construction in this
        // class.
        marker2.location = new E6Point(waypoint.position.lonE6, waypoint.position.latE6);
      }
      else {
        if ((marker2.location.latE6 != waypoint.position.latE6) || (marker2.location.lonE6 != waypoint.position.lonE6)) {
          sizeChanged = true;
        }
        marker2.location = new E6Point(waypoint.position.lonE6, waypoint.position.latE6);
      }

      // The flag is sticky: once true it stays true for the rest of the loop. It also turns true
      // for a marker absent from the previous pass. For example, at pass 7 a marker last stamped
      // at 5 forces an overlay rebuild.
      if ((!sizeChanged) && (marker2.lastUpdate == this.updateCount - 1))
        sizeChanged = false;
      else {
        sizeChanged = true;
      }
      marker2.lastUpdate = this.updateCount;

      // Status is fetched only until one is accepted. A null status skips the vehicle, so the next
      // pass asks again. A filtered vehicle never stores a status, so it is fetched and checked
      // again on every pass.
      if (marker2.vehicle == null)
      {
        VehicleStatus vehicle = this.dataSource.getVehicleLocation(waypoint.companyId, waypoint.vehicleId);
        if (vehicle == null)
        {
          continue;
        }

        // Vehicles outside the configured partner filter are never shown
        if ((AppConfig.providerIndex != -1) &&
                ((vehicle.getPidx() != 0) || (vehicle.companyId != AppConfig.companyId)) && (AppConfig.providerIndex != vehicle.getPidx()))
        {
          // Example with providerIndex 2: pidx 2 passes, and pidx 0 passes only for
          // AppConfig.companyId. Any other pidx is filtered. providerIndex -1 lets every vehicle
          // through.
          marker2.filtered = true;
        }
        else {
          marker2.vehicle = vehicle;
          try {
            JSONObject json = marker2.vehicle.tags;
            // If the tags lack type or color, the exception is only printed and icon stays null.
            // Because a status is now stored, no later pass retries, and updateLabels always skips
            // this marker.
            marker2.icon = this.dataSource.getMapProvider().getIcon(json.getString("type"), json.getString("color"));
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // Overlays are touched only when something changed; otherwise they are left exactly as they
    // were.
    if (sizeChanged)
    {
      for (VehicleMarker marker1 : this.markers.values()) {
        // Valid means stamped in this pass and not filtered. This method never removes entries
        // from markers, so vanished vehicles stay in the map without an overlay.
        boolean validMarker = (marker1.lastUpdate == this.updateCount) && (!marker1.filtered);
        if (!validMarker)
        {
          this.visibleMarkers.remove(marker1);
          if (marker1.overlay != null)
          {
            // When the removed vehicle is the one tied to selectedVehicleKey, the controller is
            // reset before the overlay goes.
            if ((marker1.vehicle != null) && (VehicleStatus.combine(marker1.vehicle.companyId, marker1.vehicle.vehicleId) == MapState.selectedVehicleKey)) {
              this.mapController.reset();
            }
            marker1.overlay.remove();

            marker1.overlay = null;
          }
        }
        else
        {
          if (!this.visibleMarkers.contains(marker1)) {
            this.visibleMarkers.add(marker1);
          }
          if (marker1.overlay == null) {
            // Dividing the E6 values by 1,000,000 gives degrees; for example, latE6 52520000
            // becomes 52.52. labelShown is cleared so that updateLabels sets the icon and makes
            // the overlay visible.
            marker1.overlay = this.mapController.addHiddenMarker(marker1.location.latE6 / 1000000.0d, marker1.location.lonE6 / 1000000.0d);
            if (marker1.overlay != null) {
              marker1.overlay.setVisible(false);
            }
            marker1.labelShown = false;
          }
          else {
            marker1.overlay.setPosition(marker1.location.latE6 / 1000000.0d, marker1.location.lonE6 / 1000000.0d);
          }
        }
      }

    }

    // True when any marker was added, moved, reappeared or the count differed, meaning the
    // overlays were resynced.
    return sizeChanged;
  }

  public final void updateLabels()
  {
    this.zoom = this.mapController.getZoom();
    // The truncated integer zoom is used only to choose a zoom-specific icon.
    int zoom = (int)this.zoom;
    // Icons are refreshed for every marker only when the zoom crosses level 16 or 19
    boolean refresh = this.lastZoom != this.zoom;
    if (refresh) {
      // Example: going from 15.5 to 16.2 crosses 16 and relabels every marker. Going from 16.2 to
      // 17.0 crosses nothing, so only unlabelled markers are drawn.
      refresh = ((this.zoom < 16.0f) && (this.lastZoom >= 16.0f)) || ((this.zoom >= 16.0f) && (this.lastZoom < 16.0f)) || ((this.zoom < 19.0f) && (this.lastZoom >= 19.0f)) || ((this.zoom >= 19.0f) && (this.lastZoom < 19.0f));
    }
    Iterator<VehicleMarker> marker = this.markers.values().iterator();
    while (marker.hasNext()) {
      VehicleMarker vehicleMarker = marker.next();
      // && binds tighter than ||, so the skip test reads: no icon, or no overlay, or (no refresh
      // and already labelled).
      if ((vehicleMarker.icon == null) || (vehicleMarker.overlay == null) || (!refresh) && (vehicleMarker.labelShown)) {
        continue;
      }
      vehicleMarker.labelShown = true;
      MapMarker overlay = vehicleMarker.overlay;
      // While MapState.mapReady is set, the plain icon is used; otherwise the variant for the
      // integer zoom level is used.
      overlay.setIcon((MapState.mapReady) ? vehicleMarker.icon.getIcon() : vehicleMarker.icon.getIconForZoom(zoom));
      overlay.setVisible(true);

      overlay.setTitle((vehicleMarker.vehicle != null) ? vehicleMarker.vehicle.callsign : null);

      String snippet = null;

      if (vehicleMarker.vehicle != null)
      {
        snippet = "";
        // The snippet is built as "#12 " (only for a nonzero companyId), then the resolved company
        // name, then " - " and the formatted distance.
        if (vehicleMarker.vehicle.companyId != 0) {
          snippet = snippet + "#" + vehicleMarker.vehicle.vehicleNumber + " ";
        }
        String cname = DeviceTrackerBase.resolveCompanyName(vehicleMarker.vehicle, null, vehicleMarker.manager.dataSource.getVehicleInfo(vehicleMarker.vehicle.companyId));
        if (cname != null) {
          snippet = snippet + cname;
        }

        if ((vehicleMarker.manager.referencePoint.isSet()) && (vehicleMarker.location != null))
        {
          // The distance is added only after referencePoint has been set; the marker position is
          // rebuilt as an E6Point and converted to a GeoPoint.
          float dm = (float)GeoUtils.distanceMeters(vehicleMarker.manager.referencePoint, new E6Point(vehicleMarker.location.lonE6, vehicleMarker.location.latE6).toGeoPoint());
            snippet = new StringBuilder(String.valueOf(snippet))
                .append(" - ").append(DistanceFormat.format(dm))
                .toString();
        }
      }
      overlay.setSnippet(snippet);

      // icon is set only after vehicle, so vehicle is non-null here. A selectedVehicleKey of 0 means
      // no followed vehicle.
      if ((MapState.selectedVehicleKey == 0L) || (VehicleStatus.combine(vehicleMarker.vehicle.companyId, vehicleMarker.vehicle.vehicleId) != MapState.selectedVehicleKey))
        continue;
      // Points MapState at this marker's current overlay, which may have been recreated by
      // updateVehicles.
      MapState.selectedMarker = vehicleMarker.overlay;
    }

    // Saved after the loop so the next call compares its zoom against this one.
    this.lastZoom = this.zoom;
  }
}
