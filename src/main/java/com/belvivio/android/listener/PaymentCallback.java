package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Told the result of a payment run: the bridge's unique id on success.
 */
public interface PaymentCallback {
	void onSuccess(String paymentId);

	void onError(PMError error);
}
