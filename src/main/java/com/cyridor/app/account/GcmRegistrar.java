/*
 * On each login, registers the device for Google Cloud Messaging pushes and keeps the registration
 * id in static fields, so the static toJson can describe it. The constructor subscribes to session
 * events and reads the sender id from resources. onEvent2 reacts only to LOGGED_IN and checks
 * Google Play services. It reuses an id from shared preferences if that id was saved under the
 * current app version code. Otherwise it registers on an AsyncTask that stores the new id together
 * with the version code. The network callbacks do nothing.
 */
package com.cyridor.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.api.request.CardPayEndpoint;
import com.cyridor.network.ResultCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class GcmRegistrar implements SessionListener, CardPayEndpoint, ResultCallback {

	CyriDorAppBase app;

	/**
	 * loadRegistrationId and the background registration both use this one private preferences
	 * file, named after Activity's simple name.
	 */
	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Activity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Stays null until the first LOGGED_IN event gets past the Play services check. It is assigned
	 * on the background thread when a new registration succeeds.
	 */
	static String registrationId;
	static String senderId;
	static GoogleCloudMessaging gcm;
	
	public static String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Failing to find this app's own package is turned into an unchecked RuntimeException.
	 */
	static int getAppVersionCode(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public GcmRegistrar(CyriDorAppBase app) {
		this.app = app;
		this.app.getSession().addListener(this);
		senderId = this.app.getResources().getString(R.string.gcm_project_number);
	}

	@Override
	public int onError(String location, Object extra, int status) {
		return 0;
	}

	@Override
	public void onResult(String location, Object extra, JSONObject response) {

	}

	@Override
	public void onEvent2(int event, Object extra) {
		switch(event) {
		case SessionListener.LOGGED_IN:
			boolean acquireRegistrationId = true; // True if we want to fetch a GCM registration ID

			// Google Play Services
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					// No activity is at hand here for the error dialog, so the error is only logged.
					Log.i("GCMDEBUG", "Google Play services error " + resultCode);
				} else {
					Log.i("GCMDEBUG", "This device is not supported.");
				}
				acquireRegistrationId = false;
			}

			if(acquireRegistrationId) {
				gcm = GoogleCloudMessaging.getInstance(app);
				registrationId = loadRegistrationId(app);

				// An empty id means none was stored or it was stored under another version code,
				// so a new registration is needed.
				if (registrationId.isEmpty()) {
					// The register call runs in doInBackground, off the UI thread. onPostExecute
					// then only logs the message with the current id.
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object... params) {
							return register();
						}

						@Override
						protected void onPostExecute(Object msg) {
							String str = (String) msg;
							Log.d("GCMDEBUG", str + getRegistrationId());
						}

						private String register() {
							String msg = "";
							try {
								if (gcm == null) {
									gcm = GoogleCloudMessaging.getInstance(app);
								}
								registrationId = gcm.register(senderId);
								msg = "Device registered, registration ID=";

								SharedPreferences prefs = getPreferences(app);
								int appVersion = getAppVersionCode(app);
								Log.i("GCMDEBUG", "Saving regId on app version " + appVersion);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("registration_id", registrationId);
								// The version code is saved next to the id so that
								// loadRegistrationId rejects the id after an app update.
								editor.putInt("appVersion", appVersion);
								editor.commit();

								// Persist the regID - no need to register
								// again.

							} catch (IOException ex) {
								// On an IOException the id keeps its previous value and nothing is
								// written to preferences.
								msg = "Error :" + ex.getMessage();
							}
							return msg;
						}
					}.execute(null, null, null);
				} else {
					Log.d("GCMDEBUG", registrationId);
				}
			} else {
				Log.i("GCMDEBUG", "No valid Google Play Services APK found.");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns an empty object when there is no id yet; otherwise "platform" is 1 and "data" holds
	 * the id.
	 */
	public static JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		if(registrationId!=null && !registrationId.isEmpty()) {
			object.put("platform", 1);
			object.put("data", registrationId);
		}
		return object;
	}

	private static String loadRegistrationId(Context ctx) {
		final SharedPreferences prefs = getPreferences(ctx);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCMDEBUG", "Registration not found.");
			return "";
		}

		// A missing version reads as Integer.MIN_VALUE. For example, stored 5 against current 6
		// returns "", which forces a new registration.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersionCode(ctx);
		if (registeredVersion != currentVersion) {
			Log.i("GCMDEBUG", "App version changed.");
			return "";
		}
		
		Log.i("GCMDEBUG", "Registration found.");
		return registrationId;
	}
}
