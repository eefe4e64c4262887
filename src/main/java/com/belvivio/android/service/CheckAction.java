package com.belvivio.android.service;

import android.content.Context;

/**
 * Check action.
 * 
 * 
 */
final class CheckAction implements ServiceAction {

	/**
	 * Application context.
	 */
	private Context context;

	/**
	 * Construct check action.
	 * 
	 * @param pContext
	 *            application context.
	 */
	CheckAction(final Context pContext) {
		this.context = pContext;
	}

	@Override
	public final void perform(final PMService pService) {
		// Check runs as TransactionsTask; InitTask starts it only when a backend callback is
		// present.
		pService.startTask(new TransactionsTask(context));
	}

}
