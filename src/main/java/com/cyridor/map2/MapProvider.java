/*
 * Enumerates which map source is chosen, including a NONE option.
 */
package com.cyridor.map2;

public enum MapProvider {
	NONE,HERE,OSM
}
