/*
 * Runnable chosen when a preauthorization task ended without an error but with a null list; it
 * keeps only the callback and creates an INTERNAL PMError in run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PreauthorizationCallback;

final class PreauthInternalErrorDelivery implements Runnable {
	private PreauthorizationCallback callback;

    PreauthInternalErrorDelivery(PreauthorizationCallback callback) {
		this.callback = callback;
	}

    @Override
    public final void run() {
        PreauthorizationCallback callback2 = callback;
        PMError pmError = new PMError(ErrorType.INTERNAL, "Internal error #7");
    }
}
