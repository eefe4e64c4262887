/*
 * Runnable that DeviceTask.createCallback chooses when there is no error and load produced a
 * non-empty device id; it keeps the task, whose deviceId run reads.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.DeviceCallback;

final class DeviceSuccessDelivery implements Runnable {
    private DeviceTask owner;
    private DeviceCallback callback;

    DeviceSuccessDelivery(DeviceTask owner, DeviceCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceCallback callback2 = callback;
        String str = owner.deviceId;
    }
}
