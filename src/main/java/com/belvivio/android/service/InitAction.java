/*
 * Stores the init parameters and, once the service is bound, starts an InitTask with them. The
 * backend request and device id are always null here, so the task looks up a stored device id or
 * registers a new one, and sets a null backend.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.ServiceRequest;

/**
 * Init action.
 * 
 * 
 */
final class InitAction implements ServiceAction {

	/**
	 * Application context.
	 */
	private Context context;
	
	private String merchantPublicKey;
	
	private Environment environment;
	
	private ServiceRequest request;
	
	private String deviceId;

	/**
	 * Construct init action.
	 * 
	 * @param pContext
	 *            application context.
	 * @param pEnvironment
	 *            service environment
	 * @param pMerchantPublicKey
	 *            Merchant key. 
	 */
	InitAction(final Context pContext, final Environment pEnvironment, final String pMerchantPublicKey) {
		this.context = pContext;
		this.environment = pEnvironment;
		this.merchantPublicKey = pMerchantPublicKey;
		this.request = null;
		this.deviceId = null;
	}

	@Override
	public final void perform(final PMService pService) {
		pService.startTask(new InitTask(context, this.environment, 
				this.merchantPublicKey, this.request, this.deviceId));
	}

}
