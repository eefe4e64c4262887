package com.belvivio.android.listener;

/**
 * Listener type of DeviceTask; the SDK calls nothing on it.
 */
public interface DeviceCallback {
}
