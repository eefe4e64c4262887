/*
 * Runs one forward geocoding lookup on its own thread and reports the address list through a
 * Handler made in the constructor. The TaskQueue is then told the task is done, so the next one
 * can start. The worker skips the lookup when the ConnectivityManager reports no connected
 * network. Otherwise it makes up to four attempts, and after each IOException GeocoderService
 * switches to the next provider. The listener gets an empty list rather than null.
 */
package com.cyridor.geocode;

import android.location.Address;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ForwardGeocodeTask implements GeocodeTask {
	final GeocoderService service;
	Thread worker;
	
	List<Address> results;
	Handler handler;
	
	String address;
	GeocodeCallback listener;
	Object token;

	GeoPoint boundsMin = null;
	GeoPoint boundsMax = null;
	
	TaskQueue queue;
	/**
	 * Lets the anonymous Runnable hand this task to the queue, where `this` would mean the
	 * Runnable.
	 */
	GeocodeTask self;
	
	/**
	 * Runs on the handler's thread: the listener is called before finish, which may start the next
	 * queued task.
	 */
	final Runnable postResult = new Runnable() {
		public final void run() {
			listener.onForwardResult(results);
			queue.finish(self);
		}
	};
	
	public ForwardGeocodeTask(GeocoderService service, String address, GeocodeCallback l, Object token, TaskQueue taskQueue)
	{
		this.service = service;
		// new Handler() binds to the constructing thread's Looper, so the task must be created on
		// a thread that has one.
		this.handler = new Handler();
		this.boundsMin = null;
		this.boundsMax = null;
		
		this.self = this;
		
		this.address = address;
		this.listener = l;
		this.token = token;
		this.queue = taskQueue;
	}
	
	/**
	 * Adds a bounding box given as south-west and north-east corners. The lookup is unbounded when
	 * either corner is null or out of range.
	 */
	public ForwardGeocodeTask(GeocoderService service, String address, GeocodeCallback l, Object token, TaskQueue taskQueue,
			GeoPoint boundsMin, GeoPoint boundsMax)
	{
		this.service = service;
		this.handler = new Handler();
		this.boundsMin = null;
		this.boundsMax = null;
		
		this.self = this;
		
		this.address = address;
		this.listener = l;
		this.token = token;
		this.queue = taskQueue;
		
		this.boundsMin = boundsMin;
		this.boundsMax = boundsMax;
	}
	
	public final void start() {
		worker = new Thread() {
			public final void run() {
				boolean connected = true;
				if (service.connectivity != null) {
					NetworkInfo info = service.connectivity.getActiveNetworkInfo();
					connected = info != null && info.isConnected();
				}

				// Only query the geocoder if we have a network.
				if (connected) {
					boolean succeeded = false;
					for (int tries = 3; tries >= 0; tries--) 
					{
						try {
							// Example: corners (59.0, 17.5) and (59.6, 18.5) pass. A north-east
							// latitude of 89.5, or a null corner, gives a plain lookup; the
							// comparisons are strict, so ±89 also fails.
							boolean bounded = (boundsMin != null && boundsMax != null);
							if(bounded)
							{
								bounded = 
										(boundsMin.lat > -89 && boundsMin.lon > -180 && 
										boundsMax.lat < 89 && boundsMax.lon < 180);
							}
							
							if(bounded)
							{
								results = service.geocoder.geocodeInBounds(address,
									boundsMin.lat, boundsMin.lon, boundsMax.lat, boundsMax.lon);
							}
							else
							{
								results = service.geocoder.geocode(address);
							}
							
							// A null or empty list still counts as success and ends the retries.
							succeeded = true;
						} catch (IOException e) {
							// Geocoder error, use the next provider
							service.geocoder = service.switchProvider(service.geocoder.getClass());

							// errorCount is static and shared with reverse tasks; the crash
							// reporter is called on errors 1, 201, 401 and so on.
							if(++GeocoderService.errorCount % 200 == 1)
								com.reporting.crash.CrashReporter.logException("GeoCoder switches", Integer.toString(GeocoderService.errorCount), e);

							try {
								// Waits 300 ms before the next attempt; an interrupt only cuts the
								// wait short.
								Thread.sleep(300);
							} catch (InterruptedException _e) {
							}
						}
						
						if (succeeded) {
							break;
						}
					}
				}

				// Covers no network, four failed attempts, and a backend that returned null.
				if (results == null) {
					results = new ArrayList<Address>();
				}

				// Posting makes the callback run on the Looper thread that created the task, not
				// on this worker.
				handler.post(postResult);
			}
		};
		worker.start();
	}
}
