/*
 * Moves the ride tracker's vehicle marker from a start point to a target point in 42 linear steps.
 * Each step is run on the handler and reposts itself every 20 ms until the last step.
 */
package com.cyridor.app.base.activity;

import android.os.Handler;

import com.cyridor.devicetracker.datatypes.GeoPoint;

final class PositionInterpolator {

	boolean animating;
	GeoPoint startPoint;
	GeoPoint targetPoint;
	GeoPoint currentPoint;
	
	Handler handler;
	/**
	 * Counts the steps taken; the fraction of the way done is step / 42.
	 */
	int step;
	
	Runnable stepRunnable;
	final RideTrackerActivity activity;
	
	PositionInterpolator(RideTrackerActivity rideTrackerActivity) {
		activity = rideTrackerActivity;
		handler = new Handler();
		animating = false;
		step = 0;
		stepRunnable = new StepRunnable(this);
		
	}
	

	static final class StepRunnable
					implements Runnable 
				{

					final PositionInterpolator owner;

					StepRunnable(PositionInterpolator positioninterpolator) {
						owner = positioninterpolator;
					}

					public final void run() {
						try {

							owner.step++;
							// At step 21, f is 0.5, so the marker sits midway between start and
							// target; at step 42 it reaches the target.
							float f = (float) owner.step / 42F;

							double lat=f * owner.targetPoint.lat
									+ (1.0F - f) * owner.startPoint.lat;
							double lon=f * owner.targetPoint.lon
								+ (1.0F - f) * owner.startPoint.lon;

								// GeoPoint is built with longitude first, then latitude.
								owner.currentPoint = new GeoPoint(lon,lat);

									owner.activity.vehicleMarker.setPosition(owner.currentPoint.lat, owner.currentPoint.lon);
									// Reposting stops once step reaches 42, so a full move takes
									// about 42 × 20 ms = 840 ms.
									if (owner.step < 42)
										owner.handler.postDelayed(owner.stepRunnable, 20L);

						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
}
