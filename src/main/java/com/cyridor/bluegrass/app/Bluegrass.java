package com.cyridor.bluegrass.app;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.map.MapDefaults;

/**
 * Start activity; checks that Google Play services are available before
 * the base activity is created.
 */
public class Bluegrass extends CyriDorBase {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// set map defaults
		new MapDefaults();
        // check if Google play services are available. If not, show the error dialog
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // When the check fails, the error dialog is shown with request code 1. Creation still
        // continues.
        if(status != ConnectionResult.SUCCESS) {
            int requestCode = 1;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }

		// The base activity is created after the check, so the dialog is already requested.
		super.onCreate(savedInstanceState);
    }

}
