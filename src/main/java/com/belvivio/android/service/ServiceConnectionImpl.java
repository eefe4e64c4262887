/*
 * Handles the bind result for one launcher: on connect it stores the service taken from the binder
 * and runs the action and unbind on a new thread.
 */
package com.belvivio.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection implementation.
 */
final class ServiceConnectionImpl implements ServiceConnection {

	/* package */final PMServiceLauncher connector;

	/**
	 * Construct the connection.
	 * @param connector from external.
	 */
	ServiceConnectionImpl(final PMServiceLauncher connector) {
		this.connector = connector;
	}

	@Override
	public final void onServiceConnected(final ComponentName arg0,
			final IBinder binder) {
		// This cast holds only because PMService.onBind returns a LocalBinder.
		this.connector.service = ((LocalBinder) binder).service;
		new Thread(new UnbindRunnable(this)).start();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		this.connector.service = null;
	}

}
