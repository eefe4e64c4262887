/*
 * Called with the trigger's current generation on arm and on each later fire.
 */
package com.cyridor.timing;

public interface TriggerListener {
	public void onFire(Integer generation);
}
