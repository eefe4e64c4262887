// Stand-in for the Facebook Android SDK 3.x (not served by any registry): where an access token came from.
package com.facebook;

public enum AccessTokenSource {
	FACEBOOK_APPLICATION_NATIVE, TEST_USER
}
