// Stand-in for the obfuscated crash-report facade (not served by any registry): logs the reports.
package com.a.a;

import android.util.Log;

public final class b {
	private b() {
	}

	public static void a(Throwable e) {
		Log.e("CrashReport", "Caught exception", e);
	}

	public static void a(String key, String value, Throwable e) {
		Log.e("CrashReport", key + "=" + value, e);
	}
}
