package com.belvivio.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvivio.android.callback.InitListener;
import com.belvivio.android.listener.ServiceRequest;

/**
 * Task to initialize the service
 * 
 * 
 */
final class InitTask extends ServiceTask {
	/**
	 * Merchant backend callback.
	 */
	private ServiceRequest callback;
	/**
	 * Merchant public key assigned to the BelviVio account by the merchant.
	 */
	private String merchantPublicKey;
	/**
	 * Environment mode necessary for the service.
	 */
	private Environment environment;
	/**
	 * Device id possible valued by merchant. NULL if required by service.
	 */
	private String deviceId;

	/**
	 * Construct Init task.
	 * 
	 * @param context
	 *            application context.
	 * @param pEnvironment
	 *            service environment.
	 * @param pMerchantPublicKey
	 *            merchant public key.
	 * @param pCallback
	 *            bridge callback business.
	 * @param pDeviceId
	 *            device id gave by merchant.
	 */
	public InitTask(final Context context, final Environment pEnvironment, final String pMerchantPublicKey,
			final ServiceRequest pCallback, final String pDeviceId) {
		super(context);
		this.environment = pEnvironment;
		this.merchantPublicKey = pMerchantPublicKey;
		this.callback = pCallback;
		this.deviceId = pDeviceId;
	}

    @Override
	protected final Runnable createCallback(final Object arg) {
		InitListener listener = (InitListener) arg;
		return new CallbackRunnable(this, listener);
	}

	@Override
	protected final void load() throws PMError {
		// The backend is replaced before any validation, so it takes effect even if init then
		// fails.
		PMServiceLauncher.setBackend(callback);
		// Cleared first so a failed run leaves the service reported as uninitialized, and
		// CallbackRunnable reports the error.
		PMService.initialized = false;
		// verify params
		if (TextUtils.isEmpty(merchantPublicKey)) {
			throw new PMError(ErrorType.WRONG_PARAMS, new StringBuilder("Invalid ").append("merchantPublicKey").toString());
		}
		// verify/get device
		if (TextUtils.isEmpty(deviceId)) {
			// null device id, try to get from preferences
			SharedPreferences pref = context.getSharedPreferences("PAYMILLSDK", Context.MODE_PRIVATE);
			// Id saved by an earlier init, kept in the private preferences file "PAYMILLSDK".
			String deviceIdTmp = pref.getString("PAYMILLDEVICEID", null);
			if (!TextUtils.isEmpty(deviceIdTmp)) {
				// verify if previous device id is valid
				try {
					DeviceTask.verifyDevice(merchantPublicKey, deviceIdTmp);
					deviceId = deviceIdTmp;
				} catch (PMError exc) {
					deviceId = null;
				}
			}
			if (TextUtils.isEmpty(deviceId)) {
				// create new device
				deviceId = DeviceTask.registerDevice(merchantPublicKey);
			}

		} else {
			// A caller-supplied id is never replaced; if it fails verification, the error
			// propagates out of load.
			DeviceTask.verifyDevice(merchantPublicKey, deviceId);
		}
		if (TextUtils.isEmpty(deviceId)) {
			throw new PMError(ErrorType.INTERNAL, "Internal error #2");
		}
		
		// Verified once more before saving, so only an id that passed verification is persisted.
		DeviceTask.verifyDevice(merchantPublicKey, deviceId);
		DeviceTask.saveDeviceId(context, deviceId);
		// init service
		PMService.publicKey = merchantPublicKey;
		PMService.deviceId = deviceId;
		PMService.environment = environment;
		// Set last; because the flag is volatile, a reader that sees true also sees the key, id
		// and environment written above.
		PMService.initialized = true;
		// Sync and check start only with a backend callback; through InitAction the callback is
		// always null, so they are skipped.
		if (callback != null) {
			PMServiceLauncher.startSync(context);
			PMServiceLauncher.startCheck(context);
		}
	}

	@Override
	protected final boolean requiresInit() {
		// Init must be able to run on an uninitialized service.
		return false;
	}

}
