/*
 * Resolves one position to an address on a worker thread. The address, the position and the
 * caller's token go to the listener on the Handler thread that created the task, and then the
 * TaskQueue is released. It uses the forward task's network check, provider switching and 300 ms
 * back-off. Unlike the forward task, it keeps only the first address, retries when a lookup
 * returns nothing, and may report null.
 */
package com.cyridor.geocode;

import android.location.Address;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.io.IOException;
import java.util.List;

final class ReverseGeocodeTask implements GeocodeTask {
	
	final GeocoderService service;
	
	Address result;
	Thread worker;
	Handler handler;
	
	GeocodeCallback listener;
	Object token;
	GeoPoint position;

	GeocodeTask self;
	
	TaskQueue queue;
	
	/**
	 * The listener is called before finish, so the result is delivered before the queue starts the
	 * next task.
	 */
	final Runnable postResult = new Runnable() {
		public final void run() {
			listener.onReverseResult(result, position, token);
			queue.finish(self);
		}
	};

	public ReverseGeocodeTask(GeocoderService service, GeoPoint position, GeocodeCallback l, Object token, TaskQueue taskQueue)
	{
		this.service = service;
		this.handler = new Handler();
		this.self = this;
		
		this.position = position;
		this.listener = l;
		this.token = token;
		this.queue = taskQueue;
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
					// Up to four attempts, tries 3 down to 0, ending early on success. An invalid
					// position passes through all of them without a lookup.
					for (int tries = 3; tries >= 0 && !succeeded; tries--) 
					{
						try {
							boolean valid = false;
							// Example: (59.33, 18.07) is looked up; a latitude of 89.5 or a null
							// position is not, and the result stays null.
							if(position != null &&
									position.lat > -89 && position.lon > -180 && 
									position.lat < 89 && position.lon < 180)
							{
								valid = true;
							}

							if(valid)
							{
								List<Address> addresses = service.geocoder.reverseGeocode(position.lat, position.lon);
								if (addresses != null && !addresses.isEmpty())
								{

									// Only the first address is kept.
									result = addresses.get(0);
									succeeded = true;
								}
							}
						} catch (IOException e) {
							// Geocoder error, use the next provider
							service.geocoder = service.switchProvider(service.geocoder.getClass());
							// The static errorCount is shared with forward tasks, so the
							// once-per-200 crash log counts errors from both.
							if(++GeocoderService.errorCount % 200 == 1)
								com.reporting.crash.CrashReporter.logException("GeoCoder switches", Integer.toString(GeocoderService.errorCount), e);
							try {
								Thread.sleep(300);
							} catch (InterruptedException _e) {
							}
						}
					}
				}
				handler.post(postResult);
			};
		};
		worker.start();
	}
}
