/*
 * Fetches the non-consumed preauthorizations for the current public key and device id with one GET
 * through RequestHelper.getList. createCallback chooses the error delivery when load or run set an
 * error, the internal-error delivery when the list stayed null, and the success delivery
 * otherwise, so an empty list counts as success. requiresInit keeps load from running before
 * PMService is initialized.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.PreauthorizationCallback;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.net.HttpMethod;
import com.belvivio.android.net.RequestHelper;

import java.util.Collection;

final class PreauthorizationTask extends ServiceTask {
	Collection<Preauthorization> preauthorizations;

    public PreauthorizationTask(final Context context) {
        super(context);
    }

    @Override
    protected final Runnable createCallback(final Object baseCallback) {
        PreauthorizationCallback customizedCallback = (PreauthorizationCallback) baseCallback;
        return error != null ? new PreauthErrorDelivery(this, customizedCallback) : preauthorizations == null ?
                new PreauthInternalErrorDelivery(customizedCallback) : new PreauthSuccessDelivery(this, customizedCallback);
    }

    @Override
    protected final void load() throws PMError {
        preauthorizations = RequestHelper.getList(ServiceConstants.apiUrl + "preauthorizations/non-consumed", PMService.publicKey, PMService.deviceId, HttpMethod.GET, Preauthorization.class);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }
}
