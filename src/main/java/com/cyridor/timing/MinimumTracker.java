/*
 * Keeps a set of DelaySources and caches their smallest value, recomputed on each add or remove;
 * with no items the minimum is Integer.MAX_VALUE.
 */
package com.cyridor.timing;

import java.util.ArrayList;

public final class MinimumTracker {
	private int minimum = Integer.MAX_VALUE;

	ArrayList<DelaySource> items;

	public MinimumTracker() {
		items = new ArrayList<DelaySource>();
	}

	private void recomputeMinimum() {
		int min = Integer.MAX_VALUE;
		for (DelaySource t : items) {
			min = Math.min(t.getValue(), min);
		}
		this.minimum = min;
	}

	public final int getMinimum() {
		return minimum;
	}

	public final void addItem(DelaySource item) {
		// Duplicates are ignored; removing an absent item still recomputes, which leaves the
		// minimum unchanged.
		if (!items.contains(item)) {
			items.add(item);
			recomputeMinimum();
		}
	}

	public final void removeItem(DelaySource item) {
		items.remove(item);
		recomputeMinimum();
	}
}
