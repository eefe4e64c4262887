/*
 * Turns a pair of endpoint positions into a route and reverse-geocoded addresses without sending a
 * request on every small move. When either endpoint has moved away from its geocoded or anchor
 * position, setEndpoints posts updateTask to run after 333 ms. Once positions have settled, the
 * task enqueues reverse geocodes and a route request, then posts itself again while any endpoint
 * still needs work. Replies arrive through routeCallback and onReverseResult, which drop stale
 * ones by id, update the shared Leg and notify observers.
 */
package com.cyridor.geocode;

import android.location.Address;
import android.os.Handler;
import android.util.Log;

import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.location.mapquest.MapQuestClient;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RouteResolver implements GeocodeCallback {
	public static final int IDLE = 0;
	public static final int ROUTING = 1;
	public static final int ROUTED = 2;

	public ResultCallback routeCallback;
	Leg route;

	int routeId;
	/**
	 * IDLE, ROUTING or ROUTED: set to ROUTING when an endpoint leaves its anchor, to ROUTED when a
	 * reply matches both anchors, and back to IDLE on an error.
	 */
	int state;

	RouteEndpoint from;
	RouteEndpoint to;

	Handler handler;
	boolean scheduled;

	MapQuestClient client;
	GeocoderService geocoder;

	Runnable updateTask;
	ArrayList<RouteObserver> listeners;

	public RouteResolver(NetworkStatusListener networkListener, GeocoderService geocoder) {
		routeCallback = new ResultCallback() {
			@Override
			public int onError(String service, Object obj, int errorCode) {
				// Only a failure of the latest request clears the route, because an older
				// request's token no longer equals routeId.
				if ((Integer) obj == routeId) {
					state = RouteResolver.IDLE;
					route.distance = 0.0F;
					route.estimatedDuration = 0;
					route.routePoints.clear();
					notifyListeners(RouteObserver.ROUTING);
				}
				return errorCode;
			}

			@Override
			public void onResult(String service, Object obj, JSONObject result) {
				int resultId = (Integer) obj;
				if (resultId != routeId)
					return;

				try {
					JSONObject route = result.getJSONObject("route");
					// The request asks for unit=k, so the distance is multiplied by 1000.
					RouteResolver.this.route.distance = (float) route.getDouble("distance") * 1000.0F;
					RouteResolver.this.route.estimatedDuration = route.getInt("time");

					JSONArray shapePoints = route.getJSONObject("shape").getJSONArray("shapePoints");
					RouteResolver.this.route.routePoints.clear();
					// Thin out the shape to roughly 200 coordinates, always keeping the last point
					float maxPoints = 200.0F;
					float pointCount = shapePoints.length();
					// Example: 800 raw values (400 pairs) give a factor of 0.25. fi counts pairs
					// seen and pointIndex counts pairs kept, so pair 1 is kept, pairs 2 to 4 fail
					// kept/seen < 0.25, pair 5 is kept, and so on, for about 100 pairs.
					float decimationFactor = maxPoints / pointCount;
					float pointIndex = 0.0F;
					float fi = 1.0F;

					for (int i = 1; i < shapePoints.length(); i += 2) {
						if (pointIndex / fi < decimationFactor || i == shapePoints.length() - 1) {
							RouteResolver.this.route.routePoints.add(E6Point.toE6(shapePoints.getDouble(i - 1)));
							RouteResolver.this.route.routePoints.add(E6Point.toE6(shapePoints.getDouble(i)));
							pointIndex++;
						}
						fi++;
					}

					// If either endpoint moved beyond its anchor while the request was pending,
					// state stays ROUTING rather than becoming ROUTED.
					if (!RouteResolver.this.from.isFarFromAnchor()
							&& !RouteResolver.this.to.isFarFromAnchor()) {
						RouteResolver.this.state = RouteResolver.ROUTED;
					}

					RouteResolver.this.notifyListeners(RouteObserver.ROUTING);
				} catch (JSONException e) {
					state = RouteResolver.IDLE;
					RouteResolver.this.notifyListeners(RouteObserver.ROUTING);
				}
			}
		};

		route = new Leg();
		routeId = 0;
		state = IDLE;
		from = new RouteEndpoint(this);
		to = new RouteEndpoint(this);

		// Handler() binds to the Looper of the constructing thread, so the resolver must be built
		// on a thread that has one, and updateTask runs on that thread.
		handler = new Handler();
		scheduled = false;
		updateTask = new Runnable() {
			@Override
			public void run() {
				// Cleared first so that the scheduleUpdate call at the end of the pass can post
				// the next pass.
				scheduled = false;
				long now = System.currentTimeMillis();

				if (from.isFarFromGeocoded()) {
					notifyListeners(RouteObserver.GEOCODE_FROM);
					if (from.isGeocodeDue(now)) {
						Log.i(this.getClass().getName(), "geocode - from");
						// The token pairs the endpoint's request counter with 0 for from or 1 for
						// to; onReverseResult uses both values to pick the endpoint and drop stale
						// replies.
						geocoder.enqueueReverse(from.currentPosition, RouteResolver.this, new Integer[] { from.requestGeocode(from.currentPosition), 0 });
					}
				}

				if (to.isFarFromGeocoded()) {
					notifyListeners(RouteObserver.GEOCODE_TO);
					if (to.isGeocodeDue(now)) {
						Log.i(this.getClass().getName(), "geocode - to");
						geocoder.enqueueReverse(to.currentPosition, RouteResolver.this, new Integer[] { to.requestGeocode(to.currentPosition), 1 });
					}
				}

				if (from.isFarFromAnchor() || to.isFarFromAnchor()) {
					// Anchors move only when both ends have settled, and a route is requested only
					// when both positions are set; incrementing routeId makes earlier replies
					// stale.
					if (from.isRouteDue(now) && to.isRouteDue(now)) {
						from.setAnchor(from.currentPosition);
						to.setAnchor(to.currentPosition);

						if (from.currentPosition.isSet() && to.currentPosition.isSet()) {
							Log.i(this.getClass().getName(), "updating route");
							RouteResolver.this.routeId++;
							Integer routeToken = new Integer(RouteResolver.this.routeId);
							RouteResolver.this.client.requestRoute(from.currentPosition, to.currentPosition, routeCallback, routeToken);
						}
					}

					if (state != ROUTING) {
						state = ROUTING;
						notifyListeners(RouteObserver.ROUTING);
					}
				}

				if (from.needsUpdate() || to.needsUpdate())
					scheduleUpdate();
			}
		};

		listeners = new ArrayList<RouteObserver>();
		route.routePoints = new ArrayList<Integer>();
		client = new MapQuestClient(networkListener);
		this.geocoder = geocoder;
	}

	private void notifyListeners(int state) {
		for (RouteObserver listener : listeners) {
			listener.onStateChanged(state);
		}
	}

	/**
	 * The scheduled flag keeps at most one pending task, and the endpoint timers are refreshed
	 * when the task is scheduled, not when it runs.
	 */
	final void scheduleUpdate() {
		if (!scheduled) {
			scheduled = true;
			from.update();
			to.update();
			handler.postDelayed(updateTask, 333);
		}
	}

	public final int getState() {
		return state;
	}

	@Override
	public final void onForwardResult(List<Address> addresses) {
	}

	@Override
	public final void onReverseResult(Address address, GeoPoint position, Object obj) {
		Integer[] aux = (Integer[]) obj;
		int type = aux[1];
		RouteEndpoint endpoint = type == 0 ? from : to;

		if (endpoint.requestCounter == aux[0]) {
			endpoint.address = address;
			notifyListeners(type == 0 ? RouteObserver.UPDATED_FROM_ADDRESS : RouteObserver.UPDATED_TO_ADDRESS);
			if (type == 0)
				route.fromText = GeoUtils.joinAddressLines(address, ", ");
			else
				route.toText = GeoUtils.joinAddressLines(address, ", ");
		}
	}

	public final void addListener(RouteObserver listener) {
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	public final void setEndpoints(GeoPoint fromGeoPoint, GeoPoint toGeoPoint) {
		from.setCurrentPosition(fromGeoPoint);
		to.setCurrentPosition(toGeoPoint);
		// The Leg shares these GeoPoint objects with the endpoints until the next setEndpoints
		// replaces them.
		route.from = from.currentPosition;
		route.to = to.currentPosition;

		if (from.needsUpdate() || to.needsUpdate())
			scheduleUpdate();
	}

	public final Address getFromAddress() {
		return from.address;
	}

	public final Address getToAddress() {
		return to.address;
	}

	public final void removeListener(RouteObserver listener) {
		listeners.remove(listener);
	}

	public final Leg getRoute() {
		return route;
	}
}
