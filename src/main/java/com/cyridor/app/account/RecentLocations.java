/*
 * Keeps a per-user list of recently used named places, at most 25 and newest first, saved as JSON
 * in private SharedPreferences under the profile id. prepareStorage ties the in-memory list to the
 * logged-in user and empties it when the user changes; addRecent and load both go through it.
 * getStore returns an empty list whenever no one or another user is logged in. Listeners receive
 * an integer code for each load or store outcome.
 */
package com.cyridor.app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.geocode.NamedPlace;
import com.cyridor.route.LocationHistory;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecentLocations {
	private CyriDorAppBase app;
    private ArrayList<RecentLocationsListener> listeners = new ArrayList<RecentLocationsListener>();
    private LocationHistory store;

    private long userId;

	public RecentLocations(CyriDorAppBase app) {
		this.app = app;
        this.store = new LocationHistory();
	}

    public static Address toAddress(NamedPlace place) {
        Address geo = new Address(Locale.getDefault());
        geo.setLongitude(place.coords.toGeoPoint().lon);
        geo.setLatitude(place.coords.toGeoPoint().lat);
        String[] parts = place.name.split("\n");
        for (int i = 0; i < parts.length; i++) {
            geo.setAddressLine(i, parts[i]);
        }
        return geo;
    }

    private void notifyListeners(int status) {
        for (RecentLocationsListener listener : this.listeners) {
            listener.onStorageResult(status);
        }
    }
    
    /**
     * Replaces the list with the object entries of 'locs' and skips other items. A missing 'locs'
     * throws JSONException, which is printed and leaves the list unchanged.
     */
    private void loadFromJson(JSONObject json)
    {
    	try {
    		LocationHistory store = this.store;
            JSONArray loclist = json.getJSONArray("locs");
            if (loclist!=null)
            {
                store.locations.clear();
                for (int i = 0; i < loclist.length(); i++) {
                    JSONObject loc = loclist.optJSONObject(i);
                    if (loc != null) {
                        NamedPlace entry = new NamedPlace();
                        entry.fromJson(loc);
                        store.locations.add(entry);
                    }
                }
            }
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    private void clearStore() {
        this.store.locations.clear();
    }
    
    /**
     * Returns true only while logged in. On a user switch it empties the list first, so the
     * previous user's places are not carried over.
     */
    private boolean prepareStorage()
    {
    	boolean isReady = false;
    	if (app.getSession().isLoggedIn() == true) {
            if (this.userId != app.getSession().getProfile().id) {
                clearStore();
                this.userId = app.getSession().getProfile().id;
            }
            isReady = true;
        }
        return isReady;
    }
    
    public final LocationHistory getStore() {
        // The || short-circuit means getProfile is read only while logged in.
        if (!app.getSession().isLoggedIn() || this.userId != app.getSession().getProfile().id) {
            clearStore();
        }
        return this.store;
    }

    public final void addListener(RecentLocationsListener listener) {
        if (!listeners.contains(listener)) 
        	{
        		listeners.add(listener);
        	}
    }

    /**
     * Does nothing when not logged in; point must not be null. After the list changes it is
     * written under the profile id, and listeners then get 2 or 3, followed by 4.
     */
    public final void addRecent(String address, GeoPoint point) {
        NamedPlace entry = null;
    	if (prepareStorage())
        {
	        entry = new NamedPlace();
	        entry.name = address;
	        entry.coords.setDegrees(point.lon, point.lat);
	        GeoPoint pos = entry.coords.toGeoPoint();
	        
	        if (!app.getSession().isLoggedIn()) clearStore();
	        boolean found = false;
	    	for (NamedPlace existingEntry:this.store.locations)
	    	{
	    		// A stored place at a distance of 25 or less counts as the same place, and only
	    		// the first such match is removed. For example, saving a point 10 away from an
	    		// entry moves that place to the front under the new name.
	    		if (GeoUtils.distanceMeters(pos,existingEntry.coords.toGeoPoint())<=25)
	    		{
	    			found = true;
	    			break;
	    		}
	    	}
	        if (found)
	        {
	        	pos = entry.coords.toGeoPoint();
		        if (!app.getSession().isLoggedIn()) clearStore();
		    	for (NamedPlace existingEntry:this.store.locations)
		    	{
		    		if (GeoUtils.distanceMeters(pos,existingEntry.coords.toGeoPoint())<=25)
		    		{
		    			store.locations.remove(existingEntry);
		    			break;
		    		}
		    	}	        	
	        }
	        /* Max location store = 25 */
	        store.locations.add(0, entry);
	        // Inserting at index 0 and dropping the last entry keeps the 25 newest, so a 26th
	        // entry evicts the oldest.
	        if (store.locations.size() > 25)
	        	store.locations.remove(store.locations.size()-1);
	        if (prepareStorage()) {
	            try {
	                JSONObject json = new JSONObject();
	                json.put("favorites", this.store.toJson());
	                SharedPreferences localStorage = app.getSharedPreferences(
	                        "RecentFile", Context.MODE_PRIVATE);
	                SharedPreferences.Editor editor = localStorage.edit();
	                // The key is the profile id as a decimal string: id 42 is stored as "42".
	                editor.putString(Long.toString(app.getSession().getProfile().id), json.toString());
	                editor.commit();
	                // 2: stored
	                notifyListeners(2);
	            } catch (Exception e) {
	                e.printStackTrace();
	                // 3: storing failed
	                notifyListeners(3);
	            }
	        }
	        // 4: list changed
	        notifyListeners(4);
        }	
    }

    /**
     * Reads what addRecent saved for the current profile. When nothing is stored, getString
     * returns null and the JSONObject constructor throws, so listeners get 1. A 'favorites' object
     * without 'locs' fails inside loadFromJson, where the error is caught, so listeners still get
     * 0.
     */
    public final void load() {
        if (this.prepareStorage()) {
            try {
                SharedPreferences localStorage = app.getSharedPreferences("RecentFile", Context.MODE_PRIVATE);
                JSONObject json = new JSONObject(localStorage.getString(Long.toString(app.getSession().getProfile().id), null));
                this.userId = app.getSession().getProfile().id;

                this.loadFromJson(json.getJSONObject("favorites"));
                // 0: loaded
                notifyListeners(0);
            } catch (Exception e) {
            	e.printStackTrace();
            	// 1: loading failed
            	notifyListeners(1);
            }
        }
    }

    public final void removeListener(RecentLocationsListener listener) {
        listeners.remove(listener);
    }
}
