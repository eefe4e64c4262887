// Stand-in for the Facebook Android SDK 3.x (not served by any registry): SDK logging switches.
package com.facebook;

public enum LoggingBehavior {
	REQUESTS
}
