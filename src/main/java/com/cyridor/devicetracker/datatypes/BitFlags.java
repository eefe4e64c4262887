/*
 * Tests whether any bit of a mask is set in an int flag word.
 */
package com.cyridor.devicetracker.datatypes;

public final class BitFlags {
	public static boolean hasFlag( final int flags, final int flag) {
		return (flags & flag) != 0;
	}
}
