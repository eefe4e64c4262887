/*
 * Posted by DelayedTrigger.scheduleFire. When run, it fires the listener only if the trigger is
 * still active and on the same generation, so posts from an earlier generation do nothing.
 */
package com.cyridor.timing;

final class TriggerRunnable implements Runnable {
	final DelayedTrigger owner;
	final int generation;

	TriggerRunnable(DelayedTrigger owner, int generation) {
		this.owner = owner;
		this.generation = generation;
	}

	@Override
	public final void run() {
		if (this.owner.active && generation == this.owner.generation) {
			this.owner.listener.onFire(generation);
		}
	}
}
