package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * BelviVio payment task.
 * 
 * 
 */
final class PaymentTask extends AbstractPaymentTask {

	/**
	 * Channel id.
	 */
	private String publicKey;

	/**
	 * Environment to run task.
	 */
	private Environment environment;

	/**
	 * Construct payment task.
	 * 
	 * @param pContext
	 *            application context.
	 * @param pFactory
	 *            factory ref.
	 * @param pParams
	 *            BelviVio parameters.
	 * @param pPublicKey
	 *            channelId.
	 * @param pEnvironment
	 *            environment mode.
	 */
	public PaymentTask(final Context pContext, final PMFactory pFactory, final PMPaymentParams pParams,
			final String pPublicKey, final Environment pEnvironment) {
		super(pContext, pFactory, pParams);
		this.publicKey = pPublicKey;
		this.environment = pEnvironment;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	final String getChannelId() {		
		// Returns the value given as pPublicKey, which PaymentAction fills with its deviceId.
		return publicKey;
	}
	
	@Override
	final Environment getConnectionMode() {
		return environment;
	}

	@Override
	protected final boolean requiresInit() {
		// Payment takes its channel id and environment from this constructor, not from the values
		// InitTask stores in PMService.
		return false;
	}
}
