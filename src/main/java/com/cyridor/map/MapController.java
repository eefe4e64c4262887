/*
 * Wraps the GoogleMap taken from the activity's map fragment and exposes marker, camera, polyline
 * and UI-setting operations. init has to run first, and until it finds a map most calls do nothing
 * or return null or a fallback value. Marker clicks and camera moves are turned into MapEvent
 * values and passed to one MapEventListener through dispatchEvent, while init and reset write the
 * shared MapState flags and selection.
 */
package com.cyridor.map;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.cyridor.app.base.activity.route.RouteTrack;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.Bounds;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.map2.MapEvent;
import com.cyridor.map2.MapEventListener;
import com.cyridor.map2.MapState;

import java.util.ArrayList;
import java.util.HashMap;

public final class MapController {
	/**
	 * Stays null until init succeeds, and every map-dependent method checks it first.
	 */
	private GoogleMap map;

	private MapEventListener callback;
	private Polyline polyline;
	/**
	 * Copies GeoPoints into new LatLng objects in the same order; an empty input list gives an
	 * empty result.
	 */
	private static ArrayList<LatLng> toLatLngs(ArrayList<GeoPoint> points) {
		
		ArrayList<LatLng> result = new ArrayList<LatLng>();

		for(GeoPoint point : points) {
			result.add(new LatLng(point.lat, point.lon));
		}
		
		return result;
	}

	/**
	 * Returns null when there is no map, so callers must check the result.
	 */
	public final MapMarker addMarker(double latitude, double longitude, int iconResourceId) {
		MapMarker result = null;

	if(this.map != null) {
		LatLng position = new LatLng(latitude, longitude);
		result = new MapMarker(this.map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(iconResourceId))));
	}

	return result;
	}

	public final void setupListeners() {
		if (this.map != null) {
			
			this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public final boolean onMarkerClick(Marker marker) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("marker_id", marker.getId());
						dispatchEvent(MapEvent.MARKER_CLICKED,
								params);

						// Returning true consumes the click, so Google Maps does not run its
						// default behaviour of centring on the marker and opening the info window.
						return true;
					}
				});
			
			this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){

				@Override
				public void onCameraChange(CameraPosition camera) {
					// Camera events carry no parameters; listeners read the position back through
					// the getters.
					dispatchEvent(MapEvent.CAMERA_CHANGED,null);

				}

			});		
			
		}
	}

	public final void centerOn(double latitude, double longitude) {
		if (this.map != null) {
			LatLng position = new LatLng(latitude,longitude);
			// Always uses zoom level 15, whatever the current zoom is.
			this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		}
	}

	public final void zoomToBounds(double top, double left, double bottom, double right) {
		if (this.map != null) {
			// The 50 is the padding in pixels kept between the bounds and the map edges.
			this.map.moveCamera(
					CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(top, left), new LatLng(bottom, right)), 50));
		}
	}
	
	public final void init(FragmentActivity activity) {
		// Looks up the fragment with id R.id.map; getMap can return null, which is reported as
		// INIT_MAP_FAILED below.
		this.map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Clears the shared readiness and marker-style flags, which VehicleIcon reads when it
		// picks bitmaps.
		MapState.mapReady = false;
		MapState.markersEnabled = false;
		if(this.map == null) {
			// Only reaches a listener that setCallback registered before init.
			dispatchEvent(MapEvent.INIT_MAP_FAILED, null);
		}
	}

	public final void drawRoute(RouteTrack route) {
		if (this.map != null) {
			// Keeps only the most recent polyline, so updatePolyline and reset act on the last
			// route drawn, not on earlier ones.
			this.polyline = this.map.addPolyline(new PolylineOptions().addAll(toLatLngs(route.getPoints())).width(route.getWidth()).color(route.getColor()));
		}
	}
	
	/**
	 * Does nothing when no callback is set.
	 */
	public final void dispatchEvent(MapEvent evt,HashMap<String,Object> params) {
		if (this.callback != null) {
			this.callback.onMapEvent(evt,params);
		}
	}	
	public final void setCallback(MapEventListener callback) {
		this.callback = callback;
	}

	public final void setInfoWindowAdapter(VehicleInfoWindowAdapter infoAdapter) {
		if (this.map != null) {
			this.map.setInfoWindowAdapter(infoAdapter);
		}
	}

	public final void updatePolyline(ArrayList<GeoPoint> points) {
		// Does nothing until drawRoute has created a polyline.
		if (this.polyline != null) {
			this.polyline.setPoints(toLatLngs(points));
		}
	}

	public final void setGesturesEnabled(boolean enabled) {
		if (this.map != null) {
			this.map.getUiSettings().setAllGesturesEnabled(enabled);
		}
	}

	public final MapMarker addHiddenMarker(double latitude, double longitude) {
		// The marker is created invisible and without an icon; like addMarker it returns null when
		// there is no map.
		return this.map != null ? new MapMarker(this.map.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude)).visible(false))) : null;
	}

	public final void zoomIn() {
		if (this.map != null) {
			this.map.moveCamera(CameraUpdateFactory.zoomIn());
		}
	}

	public final void setMyLocationEnabled(boolean enabled) {
		if (this.map != null) {
			this.map.setMyLocationEnabled(enabled);
		}
	}

	public final void zoomOut() {
		if (this.map != null) {
			this.map.moveCamera(CameraUpdateFactory.zoomOut());
		}
	}

	public final void setTiltEnabled(boolean enabled) {
		if (this.map != null) {
			this.map.getUiSettings().setTiltGesturesEnabled(enabled);
		}
	}

	public final void reset() {
		// Clears the shared selection and hides the selected marker's info window before dropping
		// the reference.
		MapState.selectedVehicleKey = 0;
		if (MapState.selectedMarker != null) {
			MapState.selectedMarker.hideInfoWindow();
		}
		MapState.selectedMarker = null;

		if (this.polyline != null) {
			// Empties the polyline but keeps the object, so updatePolyline can still refill it
			// later.
			this.polyline.setPoints(new ArrayList<LatLng>());
		}
	}

	public final void setZoomControlsVisible(boolean visible) {
		if (this.map != null) {
			this.map.getUiSettings().setZoomControlsEnabled(visible);
		}
	}

	public final double getCenterLatitude() {
		// Falls back to 0.0 without a map, which cannot be told apart from a real equator or
		// meridian position.
		return (this.map != null) ? this.map.getCameraPosition().target.latitude : 0.0d;
	}

	public final void setMyLocationButtonVisible(boolean visible) {
		if (this.map != null) {
			this.map.getUiSettings().setMyLocationButtonEnabled(visible);
		}
	}

	public final double getCenterLongitude() {
		return (this.map != null) ? this.map.getCameraPosition().target.longitude : 0.0d;
	}

	public final Bounds getVisibleBounds() {
		Bounds bounds = new Bounds();
		
		if (this.map != null) {
			CameraPosition position = this.map.getCameraPosition();
			VisibleRegion r = this.map.getProjection().getVisibleRegion();
			// Height and width of the visible region in microdegrees, truncated to int.
			int h = (int)((r.latLngBounds.northeast.latitude * 1E6) - (r.latLngBounds.southwest.latitude * 1E6));
			int w = (int)((r.latLngBounds.northeast.longitude * 1E6) - (r.latLngBounds.southwest.longitude * 1E6));
			// Centres the box on the camera target: with target latitude 10.0 and visible
			// latitudes 9.99 to 10.01, h is 20000, pointA.latE6 is 9990000 and pointB.latE6 is
			// 10010000.
			bounds.pointA.latE6 = (int)((position.target.latitude * 1E6) - (h / 2));
			bounds.pointA.lonE6 = (int)((position.target.longitude * 1E6) - (w / 2));
			bounds.pointB.latE6 = bounds.pointA.latE6 + h;
			bounds.pointB.lonE6 = bounds.pointA.lonE6 + w;
		}
		
		// Without a map this is a Bounds left at its default values.
		return bounds;
	}

	public final float getZoom() {
		// Falls back to zoom 1.0 when there is no map.
		return (this.map != null) ? this.map.getCameraPosition().zoom : 1.0f;
	}

	public final void disableRotation() {
		if (this.map != null) {
			this.map.getUiSettings().setRotateGesturesEnabled(false);
		}
	}
}
