package com.belvivio.android.service;

/**
 * Any action needed to be performed by the service has to implement this interface.
 *
 */
interface ServiceAction {

	/**
	 * Logic to be run in the service environment.
	 * @param pService service running.
	 */
	void perform(final PMService pService);

}
