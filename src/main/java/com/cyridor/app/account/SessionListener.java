/*
 * Event codes that session code sends to onEvent2. They cover login progress, state and profile
 * changes, and password-reset codes; extra carries data such as a failure status.
 */
package com.cyridor.app.account;

public interface SessionListener {
	public static final int LOGIN = 7;
	public static final int LOGGED_IN = 8;
	public static final int LOGIN_CANCEL = 9;
	public static final int LOGIN_FAILED = 10;
	public static final int STATE_CHANGED = 11;
	public static final int PROFILE_CHANGED = 12;
	public static final int PASSWORD_CODE_SEND = 13;
	public static final int PASSWORD_CODE_SENT = 14;
	public static final int PASSWORD_CODE_FAILED = 15;

	public void onEvent2(int event, Object extra);
}
