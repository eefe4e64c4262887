/*
 * Keys that a StringResolver turns into the texts of ErrorNotifier's toasts.
 */
package com.cyridor.network;

public enum ErrorCode {
	nologin, nopermission, networkerror
}
