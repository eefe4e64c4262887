// Stand-in for the Facebook Android SDK 3.x (not served by any registry): Graph API request methods.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
