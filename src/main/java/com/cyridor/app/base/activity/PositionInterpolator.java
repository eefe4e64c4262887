package com.cyridor.app.base.activity;

import android.os.Handler;

import com.cyridor.devicetracker.datatypes.GeoPoint;

/**
 * Moves the map overlay between two points in 42 steps 20 ms apart, about 0.84 s per move.
 */
final class PositionInterpolator {

	boolean animating;
	GeoPoint startPoint;
	/**
	 * startPoint and targetPoint must be set before the runnable runs.
	 */
	GeoPoint targetPoint;
	GeoPoint currentPoint;
	
	Handler handler;
	int step;
	
	Runnable stepRunnable;
	final RideTrackerActivity activity;
	
	PositionInterpolator(RideTrackerActivity rideTrackerActivity) {
		activity = rideTrackerActivity;
		handler = new Handler();
		animating = false;
		step = 0;
		stepRunnable = new PositionInterpolator$1(this);
		
	}
	
}
