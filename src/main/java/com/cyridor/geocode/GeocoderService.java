package com.cyridor.geocode;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyridor.devicetracker.datatypes.GeoPoint;

/**
 * Asynchronous geocoding that switches to the next backend when one fails.
 */
public final class GeocoderService {

	/**
	 * May be null; tasks then treat the network as connected.
	 */
	ConnectivityManager connectivity;
	GeocoderBackend geocoder;
	Context context;
	static GeocoderLock lock = new GeocoderLock();

	/** Geocoding providers */
    public static Class<?>[] providers = new Class<?>[] { AndroidGeocoder.class, GoogleGeocoder.class };
    
    /** Rotating index of geocoding provider */
    static int providerIndex = 0;
    /**
     * Shared by all tasks. Each IOException raises it, and tasks log on counts 1, 201, 401 and so
     * on.
     */
    static int errorCount = 0;
	
	// pending tasks, run one at a time
    private TaskQueue queue;

    public GeocoderService(Context con)
	{
		// Tasks run one at a time, in enqueue order.
		queue = new TaskQueue(this);
		
		this.context = con;
		this.connectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// providerIndex is static, so a new service starts with whichever provider the last switch
		// selected.
		this.geocoder = createGeocoder();
	}
    
    /**
     * Create a new geocoder according to providerIndex.
     */
    private GeocoderBackend createGeocoder() {
    	// The modulo keeps the index in range. A class other than the two known ones yields null.
    	Class<?> providerClass = providers[providerIndex % providers.length];

    	if (providerClass.equals(AndroidGeocoder.class)) {
    		return new AndroidGeocoder(context);
    	}

    	if (providerClass.equals(GoogleGeocoder.class)) {
    		return new GoogleGeocoder();
    	}

    	return null;
    }

    /**
     * Switch to a new Geocoder, kicking the provider index forward.
     */
	final GeocoderBackend switchProvider(Class<?> providerClass) {
		// Points the index at the provider after the failing class. With two providers a failing
		// Android geocoder gives Google, and a failing Google geocoder gives Android.
		synchronized (providers) {
			for (int i = 0; i < providers.length; i++) {
				if (providerClass.equals(providers[i])) {
					providerIndex = (i + 1) % providers.length;
				}
			}
		}
		return createGeocoder();
	}

	
	/**
	 * Asynchronously reverse-geocodes a position via the current geocoding backend
	 * 
	 * @param position location to reverse geocode
	 * @param l listener for the result
	 * @param token arbitrary object passed to the call back with the result
	 */
	public boolean enqueueReverse(GeoPoint position, GeocodeCallback l, Object token) {
		ReverseGeocodeTask task = new ReverseGeocodeTask(this, position, l, token, queue);
		// Returns false when the queue refuses the task, either as a duplicate or because the
		// queue is full.
		return queue.enqueue(task);
	}
	
	/**
	 * Asynchronously geocodes a string description of an address via the current geocoding backend
	 * 
	 * @param address string description of the address
	 * @param l listener for the result
	 * @param token arbitrary object passed to the call back with the result
	 */
	public boolean enqueueForward(String address, GeocodeCallback l, Object token) {
		ForwardGeocodeTask task = new ForwardGeocodeTask(this, address, l, token, queue);
		return queue.enqueue(task);
	}
	
	/**
	 * Asynchronously geocodes a string description of an address to a point
	 * within a bounded area
	 * @param address
	 * @param southwest
	 * @param northeast
	 * @param l
	 * @param token
	 */
	public boolean enqueueBoundedForward(String address, GeoPoint southwest, GeoPoint northeast, GeocodeCallback l, Object token) {
		ForwardGeocodeTask task = new ForwardGeocodeTask(this, address, l, token, queue, southwest, northeast);
		return queue.enqueue(task);
	}
}
