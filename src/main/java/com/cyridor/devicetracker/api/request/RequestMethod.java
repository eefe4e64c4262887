/*
 * The two HTTP verbs used by the request enums to tag each path.
 */
package com.cyridor.devicetracker.api.request;

public enum RequestMethod {
	GET,
	POST;
}
