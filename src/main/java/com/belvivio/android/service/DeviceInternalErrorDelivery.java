/*
 * Runnable that DeviceTask.createCallback chooses when there is no error but the device id is null
 * or empty; it keeps only the callback.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.DeviceCallback;

final class DeviceInternalErrorDelivery implements Runnable {
    private DeviceCallback callback;

    DeviceInternalErrorDelivery(DeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceCallback callback2 = callback;
        PMError pmError = new PMError(ErrorType.INTERNAL, "Internal error #6");
    }
}
