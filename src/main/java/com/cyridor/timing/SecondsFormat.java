/*
 * Formats milliseconds as seconds with two decimals; for example, 1234 gives 1.23, with the
 * default locale's decimal separator.
 */
package com.cyridor.timing;

import java.text.DecimalFormat;

public final class SecondsFormat {
	static DecimalFormat format = new DecimalFormat("0.00");

	public static String formatSeconds(long millis) {
		return format.format(millis / 1000.0);
	}
}
