/*
 * A no-argument callback. TrackerDataManager keeps a list of these and adds each listener only
 * once.
 */
package com.cyridor.app.account;

public interface UpdateListener {
	public void onUpdate();
}
