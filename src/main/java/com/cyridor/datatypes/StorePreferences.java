/*
 * Caches two storage flags from the default shared preferences and keeps them current. The
 * constructor also creates a DebugPreferences on the same context, so both objects listen to the
 * same preferences independently. Every change to any key reloads both flags.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyridor.bluegrass.app.R;

public final class StorePreferences implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Context context = null;
    private SharedPreferences preferences = null;
    public DebugPreferences debugSettings;

    private boolean ready = false;
    private boolean storeRecentCall = true;
    private boolean storeRecentLocation = true;

    public StorePreferences(Context icontext){

        debugSettings = new DebugPreferences(icontext);

        context = icontext;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        loadSettings();
    }

    private String getResourceString(int key){
        return context.getResources().getString(key);
    }

    private void loadSettings(){
        ready = false;
        // Both flags default to true when their resource-named keys are absent.
        storeRecentCall = preferences.getBoolean(getResourceString(R.string.pref_key_storerecentcall), true);
        storeRecentLocation = preferences.getBoolean(getResourceString(R.string.pref_key_storerecentlocation), true);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        loadSettings();
    }
}
