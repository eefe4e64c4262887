/*
 * Notified by FareQueryManager when capability data or its requesting state changes.
 */
package com.cyridor.app.account;

public interface DataChangeListener {
	void onDataChanged();
}
