// Stand-in for the Facebook Android SDK 3.x (not served by any registry): an access token and what it grants.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AccessToken {
	final String token;
	final Date expires;
	final List<String> permissions;
	final AccessTokenSource source;

	AccessToken(String token, Date expires, List<String> permissions, AccessTokenSource source) {
		this.token = token;
		this.expires = expires;
		this.permissions = permissions == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(permissions));
		this.source = source;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime, permissions, accessTokenSource);
	}
}
