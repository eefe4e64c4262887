/*
 * Serves tracked-vehicle data to the map. Company and device lookups go to a VehiclesHandler,
 * icons come from a VehicleIconCache, and start and stop arm and disarm a VehicleLocationPoller.
 * The poller runs on a Handler created in the constructor. The class also keeps a list of update
 * listeners, a bounds filter and a company id.
 */
package com.cyridor.app.account;

import android.os.Handler;

import com.cyridor.api.LiveApi;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.map.MapDataSource;
import com.cyridor.app.map.VehiclesHandler;
import com.cyridor.devicetracker.datatypes.Bounds;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.devicetracker.datatypes.Waypoint;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.vehicleicons.VehicleIconCache;

import java.util.ArrayList;

public final class TrackerDataManager implements MapDataSource {

	LiveApi dataRequester;
	DeviceTrackerBase dataSource;
	VehicleIconCache iconCache;

	Handler handler;
	DelayedTrigger poller;

	ArrayList<Waypoint> trackedItems = new ArrayList<Waypoint>();

	CyriDorAppBase app;

	ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();

	
	int companyId = 0;
	Bounds filter; 
	
	
	public TrackerDataManager(CyriDorAppBase app) {
		// A Handler built with no arguments binds to the calling thread's Looper, so this
		// constructor must run on a thread that has one.
		this.handler = new Handler();
		this.poller = new VehicleLocationPoller(this, this.handler);
		
		this.filter = new Bounds();
		this.app = app;
		this.dataRequester = new LiveApi(this.app.getNetworkErrorHandler());
		this.dataSource = new VehiclesHandler(this.app.getNetworkErrorHandler());
		this.iconCache = new VehicleIconCache(app);
		// companyId starts as the company id from AppConfig.
		this.companyId = AppConfig.companyId;
	}
	
	
	public final void addListener(UpdateListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * The given Bounds object is stored as it is, not copied.
	 */
	public final void setFilter(Bounds filter) {
		this.filter = filter;
	}

	public final void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	@Override
	public CompanyInfo getVehicleInfo(int companyId) {
		return dataSource.getCompany(companyId);
	}

	@Override
	public VehicleStatus getVehicleLocation(int companyId, int deviceId) {
		return dataSource.getDevice(companyId, deviceId);
	}

	@Override
	public ArrayList<Waypoint> getVehicleLocations() {
		// Returns the live list itself, so callers see later changes to it.
		return this.trackedItems;
	}

	@Override
	public VehicleIconCache getMapProvider() {
		return this.iconCache;
	}

	public void start() {
		this.poller.arm();
	}

	public void stop() {
		this.poller.disarm();
	}

	/**
	 * Counts the devices currently held by the vehicles handler.
	 */
	public int getCount() {
		return this.dataSource.devices.size();
	}

}
