// Stand-in for the Facebook Android SDK 3.x (not served by any registry): a login session. Sessions stay closed until a test signs a user in with openForTest.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
	/** The sign-in service's record: issued token string -> the signed-in user (never closed). */
	private static final Map<String, Session> issuedTokens = new HashMap<String, Session>();
	private static int nextUserId = 1;
	private static Session activeSession = new Session(SessionState.CLOSED, null, null, null);

	private SessionState state;
	private AccessToken token;
	final String userId;
	final String userName;

	private Session(SessionState state, AccessToken token, String userId, String userName) {
		this.state = state;
		this.token = token;
		this.userId = userId;
		this.userName = userName;
	}

	/** Test hook: signs a user in with these permissions and makes that the open active session. */
	public static synchronized Session openForTest(String userName, List<String> permissions) {
		AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS), permissions, AccessTokenSource.TEST_USER);
		String userId = Integer.toString(100000 + nextUserId++);
		issuedTokens.put(token.token, new Session(SessionState.OPENED, token, userId, userName));
		activeSession = new Session(SessionState.OPENED, token, userId, userName);
		return activeSession;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/** Opens only with a token the sign-in service issued and that has not expired. */
	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, final StatusCallback callback) {
		Session issuer;
		synchronized (Session.class) {
			issuer = accessToken == null ? null : issuedTokens.get(accessToken.token);
		}
		Date now = new Date();
		final Session session;
		final Exception error;
		if (issuer != null && issuer.token.expires.after(now)
				&& (accessToken.expires == null || accessToken.expires.after(now))) {
			session = new Session(SessionState.OPENED, issuer.token, issuer.userId, issuer.userName);
			error = null;
		} else {
			session = new Session(SessionState.CLOSED_LOGIN_FAILED, null, null, null);
			error = new Exception("Invalid or expired access token");
		}
		synchronized (Session.class) {
			activeSession = session;
		}
		if (callback != null) {
			Request.runOnMainLooper(new Runnable() {
				@Override
				public void run() {
					callback.call(session, session.getState(), error);
				}
			});
		}
		return session;
	}

	public final synchronized boolean isOpened() {
		return state.isOpened();
	}

	public final synchronized boolean isClosed() {
		return state.isClosed();
	}

	public final synchronized SessionState getState() {
		return state;
	}

	public final synchronized List<String> getPermissions() {
		return token != null ? token.permissions : Collections.<String>emptyList();
	}

	public final synchronized String getAccessToken() {
		return token != null ? token.token : null;
	}

	public final synchronized Date getExpirationDate() {
		return token != null ? token.expires : null;
	}

	/** No dialog can ask the user, so the request ends as cancelled and grants nothing. */
	public final void requestNewPublishPermissions(final NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		if (request != null && request.callback != null) {
			Request.runOnMainLooper(new Runnable() {
				@Override
				public void run() {
					request.callback.call(Session.this, getState(), new Exception("User canceled the permissions request: " + request.permissions));
				}
			});
		}
	}

	/** Closes the session and forgets its token here; the sign-in service still knows the token. */
	public final synchronized void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		token = null;
	}
}
