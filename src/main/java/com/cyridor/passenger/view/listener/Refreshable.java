/*
 * Callback that NavigationBarView runs through refreshListeners, including when its left button's
 * hide animation ends.
 */
package com.cyridor.passenger.view.listener;

public interface Refreshable {
	public void refresh();
}
