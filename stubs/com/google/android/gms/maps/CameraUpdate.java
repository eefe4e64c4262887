// Stand-in for Google Maps Android API v2 (not served by any registry): a camera move that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;

	interface Move {
		CameraPosition apply(CameraPosition from);
	}

	private final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}

	CameraPosition applyTo(CameraPosition from) {
		CameraPosition to = move.apply(from);
		return new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
	}
}
