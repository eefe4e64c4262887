package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * PM payment action.
 *
 */
final class PaymentAction implements ServiceAction {

	/**
	 * Factory handed to the payment task.
	 */
	private PMFactory factory;
	
	/**
	 * Parameters specified for PM payment.
	 */
	private PMPaymentParams params;
	
	/**
	 * Id handed to the payment task.
	 */
	private String deviceId;
	
	/**
	 * Environment on which the task will run.
	 */
	private Environment environment;
	
	/**
	 * Application context.
	 */
	private Context context;
	
	/**
	 * Construct payment action.
	 * @param pContext application context.
	 * @param pFactory factory handed to the payment task.
	 * @param pParams payment parameters.
	 * @param pDeviceId id handed to the payment task.
	 * @param pEnvironment environment running.
	 */
	PaymentAction(
			final Context pContext,
			final PMFactory pFactory,
			final PMPaymentParams pParams,
			final String pDeviceId, 
			final Environment pEnvironment) {
		// Nothing is validated here; null values reach PaymentTask unchanged.
		this.context = pContext;
		this.factory = pFactory;
		this.params = pParams;
		this.deviceId = pDeviceId;
		this.environment = pEnvironment;
		
	}

	@Override
	public final void perform(final PMService pService) {
		// The id given to this action becomes PaymentTask's pPublicKey, which getChannelId
		// returns.
		pService.startTask(new PaymentTask(context, factory, params, deviceId, environment));
	}

}
