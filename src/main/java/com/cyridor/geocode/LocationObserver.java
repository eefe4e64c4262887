/*
 * Callback through which BestLocationProvider reports each newly chosen location.
 */
package com.cyridor.geocode;

import android.location.Location;

public interface LocationObserver {
	public void onLocationUpdated(Location location);
}
