/*
 * Plain holder for an operator's service score, value score and count.
 */
package com.cyridor.datatypes;

public final class Rating {
	public int service = 0;
	public int value = 0;
	public int count = 0;

	public Rating() {
	}
}
