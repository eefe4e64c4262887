/*
 * Keeps a cached live-call debug flag in step with the default shared preferences. The constructor
 * registers this object as a change listener and loads the flag, and every preference change
 * reloads it.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.cyridor.bluegrass.app.R;

public final class DebugPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Context context = null;
	SharedPreferences preferences = null;

	private boolean liveCall = true;

	public DebugPreferences(Context icontext) {
		context = icontext;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
		loadSettings();
	}

	private void loadSettings(){
		final Resources res = context.getResources();
		// The preference key comes from a string resource, and the flag defaults to true when it
		// is unset.
		liveCall = preferences.getBoolean(res.getString(R.string.pref_debug_key_livecall), true);
	}

	public final boolean isLiveCall(){
		return liveCall;
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Reloads whatever key changed, since only one value is cached.
		loadSettings();
	}
}
