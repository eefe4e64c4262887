package com.cyridor.app.base.activity;

import com.cyridor.devicetracker.datatypes.GeoPoint;

final class PositionInterpolator$1
				implements Runnable 
			{

				final PositionInterpolator owner;

				PositionInterpolator$1(PositionInterpolator positioninterpolator) {
					owner = positioninterpolator;
				}

				public final void run() {
					// Any exception, such as an unset point, is printed and ends the chain,
					// because no next step is posted.
					try {
						
						owner.step++;
						// Linear blend of latitude and longitude; f reaches 1 at step 42, putting
						// the overlay on the target.
						float f = (float) owner.step / 42F;
						
						double lat=f * owner.targetPoint.lat
								+ (1.0F - f) * owner.startPoint.lat;
						double lon=f * owner.targetPoint.lon
							+ (1.0F - f) * owner.startPoint.lon;

							owner.currentPoint = new GeoPoint(lon,lat);

								owner.activity.vehicleMarker.setPosition(owner.currentPoint.lat, owner.currentPoint.lon);
								if (owner.step < 42)
									owner.handler.postDelayed(owner.stepRunnable, 20L);

					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
