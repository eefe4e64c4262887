package com.belvivio.android.listener;

/**
 * Listener type of PreauthorizationTask; the SDK calls nothing on it.
 */
public interface PreauthorizationCallback {
}
