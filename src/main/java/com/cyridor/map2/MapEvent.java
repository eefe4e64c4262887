/*
 * Lists the three kinds of event a map can report.
 */
package com.cyridor.map2;

public enum MapEvent {
	INIT_MAP_FAILED,MARKER_CLICKED,CAMERA_CHANGED
}
