package com.belvivio.android.service;

import android.os.Binder;

/**
 * Local binder.
 */
final class LocalBinder extends Binder {

	/* package */final PMService service;

	/**
	 * Construct binder.
	 * 
	 * @param pService
	 *            BelviVio backend core.
	 * @see {@link PMService}
	 */
	public LocalBinder(final PMService pService) {
		// Hands in-process clients a direct reference to the service, with no IPC.
		this.service = pService;
	}
}
