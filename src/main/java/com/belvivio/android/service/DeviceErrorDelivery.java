/*
 * Runnable that DeviceTask.createCallback returns when the task has recorded an error; it keeps
 * the task and the DeviceCallback it was built for.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.DeviceCallback;

final class DeviceErrorDelivery implements Runnable {
    private DeviceTask owner;
    private DeviceCallback callback;

    DeviceErrorDelivery(DeviceTask owner, DeviceCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceCallback callback2 = callback;
        PMError pMError = owner.error;
    }
}
