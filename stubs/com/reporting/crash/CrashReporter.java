// Stand-in for the crash-reporting library (not served by any registry): logs the reports.
package com.reporting.crash;

import android.util.Log;

public final class CrashReporter {
	private CrashReporter() {
	}

	public static void logException(Throwable e) {
		Log.e("CrashReporter", "Caught exception", e);
	}

	public static void logException(String key, String value, Throwable e) {
		Log.e("CrashReporter", key + "=" + value, e);
	}
}
