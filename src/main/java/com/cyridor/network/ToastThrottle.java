/*
 * Holds one error toast and the time it was last shown, so ErrorNotifier can show it at most once
 * per 15 seconds.
 */
package com.cyridor.network;

import android.widget.Toast;

final class ToastThrottle {
	final ErrorNotifier owner;
	Toast toast;
	long lastShown;

	public ToastThrottle(ErrorNotifier owner, Toast toast) {
		this.owner = owner;
		this.toast = null;
		this.lastShown = 0;
		this.toast = toast;
	}
}
