/*
 * Receives a map event together with string-keyed event data.
 */
package com.cyridor.map2;

import java.util.HashMap;

public interface MapEventListener {

	public void onMapEvent(MapEvent evt, HashMap<String, Object> data);
	
}
