package com.cyridor.timing;

/**
 * Equality is identity, so two tokens with the same value are separate entries.
 */
public final class Token2 {
	private final int value;

	public Token2(int value) {
		super();
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
