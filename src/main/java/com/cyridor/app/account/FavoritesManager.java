/*
 * Keeps the logged-in user's favourite places in memory, sends the whole list to the server after
 * each add or remove, and tells registered listeners. Add and remove first check the login and
 * show a toast if it is missing. Places within 25 metres of each other count as the same place.
 * Server replies come back through onResult and onError, which turn the request path into a get or
 * set event, success or failure. loadFavorites replaces the list from JSON, and reading the list
 * while logged out empties it.
 */
package com.cyridor.app.account;

import android.location.Address;
import android.widget.Toast;

import com.cyridor.api.UserApi;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.geocode.NamedPlace;
import com.cyridor.network.ResultCallback;
import com.cyridor.route.LocationList;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoritesManager implements ResultCallback {

	private LocationList favorites;
	
	private CyriDorAppBase app;
	
	private UserApi requester;
	private ArrayList<FavoritesListener> listeners = new ArrayList<FavoritesListener>();
	
	private Toast toast;
	
	public FavoritesManager(CyriDorAppBase app) {
		this.app = app;
		this.favorites = new LocationList();
		this.requester = new UserApi(app.getNetworkErrorHandler());
	}
	
	/**
	 * The clear empties this same LocationList object, so a caller still holding an earlier result
	 * also sees it empty after logout.
	 */
	public LocationList getFavorites() {
		if(!app.getSession().isLoggedIn())
			clearFavorites(); // Drop favorites while logged out
		return favorites;
	}
	
	private void notifyListeners(int event) {
		for(FavoritesListener listener : listeners)
			listener.onFavoritesChanged(event);
	}
	
	public final void addListener(FavoritesListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public static Address toAddress(NamedPlace place) {
		Address address = new Address(Locale.getDefault());
		address.setLongitude(place.coords.toGeoPoint().lon);
		address.setLatitude(place.coords.toGeoPoint().lat);
		String[] parts = place.name.split("\n");
		for(int i=0;i<parts.length;i++) {
			address.setAddressLine(i, parts[i]);
		}
		return address;
	}
	
	/**
	 * Only the first favourite within 25 metres is removed. The list is still saved and
	 * FAVORITES_REMOVE still sent when nothing matched.
	 */
	public final void removeFavorite(NamedPlace place) {
		if(!checkLoggedIn())
			return;
		GeoPoint coord = place.coords.toGeoPoint();
		NamedPlace delete = null;
		if(!app.getSession().isLoggedIn()) {
			clearFavorites(); // Drop favorites while logged out
		}
		for(NamedPlace favorite : favorites.locations) {
			if(GeoUtils.distanceMeters(coord, favorite.coords.toGeoPoint()) <= 25) {
				delete = favorite;
				break;
			}
		}
		
		if(delete!=null)
			favorites.locations.remove(delete);
		saveFavorites();
		notifyListeners(FavoritesListener.FAVORITES_REMOVE);
	}
	
	/**
	 * A place within 25 metres of an existing favourite is not added, but the list is still saved
	 * and FAVORITES_ADD still sent. setDegrees takes longitude before latitude.
	 */
	public final void addFavorite(String name, Address address) {
		if(!checkLoggedIn())
			return;
		NamedPlace place = new NamedPlace();
		place.name = name;
		place.coords.setDegrees(address.getLongitude(), address.getLatitude());
		if(!isNearFavorite(place.coords.toGeoPoint()))
			favorites.locations.add(place);
		saveFavorites();
		notifyListeners(FavoritesListener.FAVORITES_ADD);
	}
	
	/**
	 * Does the same as addFavorite, but takes the coordinates from a GeoPoint instead of an
	 * Address.
	 */
	public final void addFavoriteAt(String name, GeoPoint coords) {
		if(!checkLoggedIn())
			return;
		NamedPlace place = new NamedPlace();
		place.name = name;
		place.coords.setDegrees(coords.lon, coords.lat);
		if(!isNearFavorite(place.coords.toGeoPoint()))
			favorites.locations.add(place);
		saveFavorites();
		notifyListeners(FavoritesListener.FAVORITES_ADD);
	}
	
	/**
	 * The old entries are cleared only after the "locs" array is read. If "locs" is missing, the
	 * JSONException is caught and the list stays as it was. Elements that are not objects are
	 * skipped. Nothing is saved and no listener is told here.
	 */
	public void loadFavorites(JSONObject response) {
		try {
			JSONArray array = response.getJSONArray("locs");
			if(array!=null) {
				favorites.locations.clear();
				for(int i=0;i<array.length();i++) {
					JSONObject obj = array.optJSONObject(i);
					if(obj!=null) {
						NamedPlace place = new NamedPlace();
						place.fromJson(obj);
						favorites.locations.add(place);
					}
				}					
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void clearFavorites() {
		favorites.locations.clear();
	}
	
	/**
	 * A new toast is made only when there is no earlier one still showing, so repeated calls while
	 * logged out do not stack messages.
	 */
	private boolean checkLoggedIn() {
		
		if(!app.getSession().isLoggedIn()) {
			if(toast == null || toast.getView() == null || !toast.getView().isShown()) {
					toast = Toast.makeText(app, R.string.favorites_must_be_logged_in, Toast.LENGTH_LONG);
					toast.show();
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * The 25-metre test is inclusive. A point exactly 25 m from a favourite counts as near.
	 */
	public final boolean isNearFavorite(GeoPoint coord) {
		if(!app.getSession().isLoggedIn()) {
			clearFavorites(); // Drop favorites while logged out
		}
		for(NamedPlace place : favorites.locations) {
			if(GeoUtils.distanceMeters(coord, place.coords.toGeoPoint()) <= 25)
				return true;
		}
		
		return false;
	}
	
	public final void removeListener(FavoritesListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void onResult(String location, Object extra, JSONObject response) {
		switch(UserRequest.fromPath(location)) {
		case GET_FAVORITES:
			try {
				// FAVORITES_GET is sent below even when "favorites" is missing and loading is
				// skipped.
				loadFavorites(response.getJSONObject("favorites"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notifyListeners(FavoritesListener.FAVORITES_GET);
			break;
		case POST_SETFAVORITES:
			notifyListeners(FavoritesListener.FAVORITES_SET);
			break;
		default:
			break;
		}
	}

	/**
	 * The entire list is sent each time. If toJson fails, the request still goes out without the
	 * "favorites" key.
	 */
	public void saveFavorites() {
		JSONObject json = new JSONObject();
		try {
			json.put("favorites", favorites.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requester.setFavorites(json, this);
	}

	@Override
	public int onError(String location, Object extra, int status) {
		switch(UserRequest.fromPath(location)) {
		case GET_FAVORITES:
			notifyListeners(FavoritesListener.FAVORITES_GET_FAIL);
			break;
		case POST_SETFAVORITES:
			notifyListeners(FavoritesListener.FAVORITES_SET_FAIL);
			break;
		default:
			break;
		}
		return status;
	}
}
