package com.belvivio.android.service;

/**
 * Runs the action on the bound service, then unbinds the connection.
 */

final class UnbindRunnable implements Runnable {

	/**
	 * Connection to do the binding.
	 */
	private ServiceConnectionImpl connection;

	/**
	 * Construct the unbind.
	 * 
	 * @param pConnection
	 *            connection running.
	 */
	UnbindRunnable(final ServiceConnectionImpl pConnection) {
		this.connection = pConnection;
	}

	@Override
	public final void run() {
		// A disconnect before this point nulls the service; the action is then skipped, but
		// unbinding still happens.
		if (connection.connector.service != null) {
			connection.connector.action.perform(connection.connector.service);
		}
		// Unbinding right after perform is fine because startService keeps the service running.
		connection.connector.context.getApplicationContext().unbindService(connection.connector.connection);
	}

}
