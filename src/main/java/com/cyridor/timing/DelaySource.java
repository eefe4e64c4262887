/*
 * Immutable delay, used in milliseconds, that DelayedTrigger compares with its other sources.
 */
package com.cyridor.timing;

public final class DelaySource {
	private final int value;

	public DelaySource(int value) {
		super();
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
