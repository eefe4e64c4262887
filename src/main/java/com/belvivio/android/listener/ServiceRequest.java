package com.belvivio.android.listener;

/**
 * Merchant backend handed to PMServiceLauncher.setBackend; the SDK calls nothing on it.
 */
public interface ServiceRequest {
}
