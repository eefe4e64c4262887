package com.belvivio.android.callback;

import com.belvivio.android.service.PMError;

/**
 * Told the result of an init run; register it with PMServiceLauncher.addListener.
 */
public interface InitListener {
	void onSuccess();

	void onError(PMError error);
}
