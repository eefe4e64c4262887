/*
 * Turns request status flags into StatusListener callbacks and rate-limited error toasts. Only the
 * low 16 bits of a status are read as flags. onRequestStatus forwards flags 2, 16 and 4 to
 * listeners. onErrorStatus shows toasts for 2, 4 and 16384 or 32768, and forwards only 16. Each
 * toast sits in a ToastThrottle keyed by its single flag value and is built once in the
 * constructor.
 */
package com.cyridor.network;

import android.content.Context;
import android.widget.Toast;

import com.cyridor.devicetracker.datatypes.BitFlags;

import java.util.ArrayList;
import java.util.HashMap;

public final class ErrorNotifier implements NetworkStatusListener {
	ArrayList<StatusListener> listeners;
	/**
	 * Keys are single flag values, so a lookup only succeeds when exactly one flag is passed.
	 */
	HashMap<Integer, ToastThrottle> errorToasts;
	Context context;
	
	public ErrorNotifier(Context context, StringResolver resolver) {
		super();
		listeners = new ArrayList<StatusListener>();
		errorToasts = new HashMap<Integer, ToastThrottle>();
		this.context = context;
		errorToasts.put(2, new ToastThrottle(this,
				Toast.makeText(context, resolver.resolve(ErrorCode.nologin),
						Toast.LENGTH_SHORT)));
		errorToasts.put(4, new ToastThrottle(this,
				Toast.makeText(context,
						resolver.resolve(ErrorCode.nopermission), Toast.LENGTH_SHORT)));
		errorToasts.put(32768, new ToastThrottle(this,
				Toast.makeText(context,
						resolver.resolve(ErrorCode.networkerror),
						Toast.LENGTH_SHORT)));
		errorToasts.put(16384, new ToastThrottle(this,
				Toast.makeText(context, "malformed reply", Toast.LENGTH_SHORT)));
	}

	/**
	 * The lookup is exact, so a combined value such as 6 finds no entry and shows nothing.
	 */
	private void showThrottledToast(int flags) {

		ToastThrottle t = errorToasts.get(flags);
		if (t != null) {
			long now = System.currentTimeMillis();
			// show each error toast at most once every 15 seconds
			if ((now - t.lastShown) > 15000L) {
				t.toast.show();
				t.lastShown = now;
			}
		}
	}

	private void notifyListeners(int status) {
		for (StatusListener listener : listeners) {
			listener.onStatus(status);
		}
	}

	@Override
	public final void onRequestStatus(int status) {
		int STATUS_MASK = 0xffff;
		int statusFlags = status & STATUS_MASK;
		if (BitFlags.hasFlag(statusFlags, 2)) {
			notifyListeners(2);
		}
		if (BitFlags.hasFlag(statusFlags, 16)) {
			notifyListeners(16);
		}
		if (BitFlags.hasFlag(statusFlags, 4)) {
			notifyListeners(4);
		}
	}

	public final void addListener(StatusListener l) {
		// Duplicates are ignored, so a listener is told of each flag at most once per status.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public final void onErrorStatus(int status) {

		int STATUS_MASK = 0xffff;
		int statusFlags = status & STATUS_MASK;
		if (BitFlags.hasFlag(statusFlags, 2)) {
			showThrottledToast(statusFlags & 2);
		}
		if (BitFlags.hasFlag(statusFlags, 16)) {
			notifyListeners(16);
		}
		if (BitFlags.hasFlag(statusFlags, 4)) {
			showThrottledToast(statusFlags & 4);
		}

		// The malformed-reply toast takes precedence: when 16384 is set, the network-error toast
		// for 32768 is skipped. Example: 0x4002 shows the no-login toast and the malformed toast.
		if (BitFlags.hasFlag(statusFlags, 16384)) {
			showThrottledToast((statusFlags & 0x4000));
		} else {
			if (BitFlags.hasFlag(statusFlags, 32768)) {
				showThrottledToast(statusFlags & 0x8000);
			}
		}
	}
}
