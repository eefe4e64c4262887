/*
 * Repeating timer guarded by a generation number. arm increments the generation and calls the
 * listener at once. scheduleFire with a current token posts a TriggerRunnable after the smallest
 * source delay, or after defaultDelay when there are no sources. That runnable calls onFire again
 * only while the generation still matches. disarm, removing the last source, or a delay of zero or
 * less stops the cycle.
 */
package com.cyridor.timing;

import android.os.Handler;

public class DelayedTrigger {
	Handler handler;
	protected TriggerListener listener;
	boolean active;
	int generation;
	int defaultDelay;
	MinimumTracker sources;

	public DelayedTrigger(Handler h, int defaultDelay, TriggerListener l) {
		active = false;
		generation = 0;
		sources = new MinimumTracker();
		handler = h;
		listener = l;
		this.defaultDelay = defaultDelay;
	}

	public final void arm() {
		if (!active) {
			// The new generation turns any runnable still posted from an earlier arm into a no-op.
			generation++;
			active = true;
			listener.onFire(generation);
		}
	}

	public final void addSource(DelaySource source) {
		sources.addItem(source);
		if (!active) {
			arm();
		}
	}

	public final boolean isCurrent(Integer genToken) {
		// Example: when armed at generation 3, a token of 2 is stale.
		return active && genToken.intValue() == generation;
	}

	public final void disarm() {
		active = false;
	}

	public final void removeSource(DelaySource source) {
		sources.removeItem(source);
		// Once the last source is gone the trigger goes inactive, so the next posted runnable does
		// nothing.
		if (sources.items.isEmpty()) {
			active = false;
		}
	}

	public final void scheduleFire(Integer token) {
		if (isCurrent(token)) {
			int toUse = defaultDelay;
			if (!sources.items.isEmpty()) {
				toUse = sources.getMinimum();
			}
			// A delay of zero or less stops the trigger instead of posting.
			if (toUse > 0) {
				handler.postDelayed(new TriggerRunnable(this, token.intValue()),
						toUse);
			} else {
				active = false;
			}
		}
	}
}
