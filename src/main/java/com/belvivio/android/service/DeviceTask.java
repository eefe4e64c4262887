/*
 * Gets a device id for the merchant's public key and stores it: load registers the device with a
 * POST, confirms the id with a GET, and then writes it to PMService.deviceId and to shared
 * preferences. The steps depend on their order, since verification and saving need the id that
 * registration returned. A PMError from verification stops load before the id is stored.
 * createCallback then chooses an error, internal-error or success delivery from error and
 * deviceId, and requiresInit makes ServiceTask.run skip load until PMService is initialized.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvivio.android.listener.DeviceCallback;
import com.belvivio.android.api.Device;
import com.belvivio.android.net.HttpMethod;
import com.belvivio.android.net.RequestHelper;

final class DeviceTask extends ServiceTask {
    /**
     * Set by load; a null or empty value means there is no usable id, which createCallback treats
     * as an internal error.
     */
    String deviceId;

    @Override
    protected final Runnable createCallback(final Object baseCallback) {
        DeviceCallback customizedCallback = (DeviceCallback) baseCallback;
        return error != null ?
                new DeviceErrorDelivery(this, customizedCallback) : 
                TextUtils.isEmpty(deviceId) ? 
                		new DeviceInternalErrorDelivery(customizedCallback) : 
                		new DeviceSuccessDelivery(this, customizedCallback);
    }

    @Override
    protected final void load() throws PMError {
    		deviceId = DeviceTask.registerDevice(PMService.publicKey);
    		DeviceTask.verifyDevice(PMService.publicKey, deviceId);
    		PMService.deviceId = deviceId;
            
    		DeviceTask.saveDeviceId(context, deviceId);
    }

    @Override
    protected final boolean requiresInit() {
        return true;
    }

    protected DeviceTask() {
        super(null);
    }
    
    
    /***
     * Registers the device with the payment backend and returns the device id.
     */
    static String registerDevice(final String publicKey) {
        // Any failure, including the PMError from the empty-id check, leaves through sneakyThrow
        // unchanged, so callers see the original exception type even though this method declares
        // none.
        try {
            Device responseObject = RequestHelper.callApi(
                    ServiceConstants.apiUrl + "merchants/" + publicKey + "/device",
                    HttpMethod.POST,
                    Device.class
            );
            String errorMessage = responseObject.getId();
            if (TextUtils.isEmpty(responseObject.getId())) {
                throw new PMError(
                        ErrorType.API,
                        errorMessage != null ? errorMessage : ""
                );
            }
            return responseObject.getId();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /***
     * Verifies the device id with the payment backend.
     */
    static void verifyDevice(String publicKey, String deviceId) throws PMError {
        // The id from registerDevice goes into the path, and an empty id in the response is
        // reported as an API error.
        Device responseObject = RequestHelper.callApi(
                ServiceConstants.apiUrl + "merchants/" + publicKey + "/device/" + deviceId,
                HttpMethod.GET,
                Device.class
        );
        if (TextUtils.isEmpty(responseObject.getId())) {
            throw new PMError(ErrorType.API, responseObject.getId());
        }
    }
    
    /***
     * Stores the device id in the shared preferences.
     */
    static void saveDeviceId(Context context, String deviceId) {
        // Uses private-mode preferences; commit writes the value synchronously before load
        // returns.
        SharedPreferences.Editor editor = context
                .getSharedPreferences("PAYMILLSDK", Context.MODE_PRIVATE)
                .edit();
        editor.putString("PAYMILLDEVICEID", deviceId);
        editor.commit();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
