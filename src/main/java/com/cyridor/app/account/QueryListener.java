/*
 * Fare callbacks from FareQueryManager: results changed, query reset, providers received.
 */
package com.cyridor.app.account;

public interface QueryListener {
	void onFaresChanged();
	void onQueryReset();
	void onProvidersReceived();
}
