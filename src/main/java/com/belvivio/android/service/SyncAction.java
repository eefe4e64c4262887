package com.belvivio.android.service;

import android.content.Context;

/**
 * Sync action.
 * 
 * 
 */
final class SyncAction implements ServiceAction {

	/**
	 * Application context.
	 */
	private Context context;

	/**
	 * Construct sync action.
	 * 
	 * @param pContext
	 *            application context.
	 */
	SyncAction(final Context pContext) {
		this.context = pContext;
	}

	@Override
	public final void perform(final PMService pService) {
		// Sync runs as PreauthorizationTask; InitTask starts it only when a backend callback is
		// present.
		pService.startTask(new PreauthorizationTask(context));
	}

}
