/*
 * Shows the hail layout in a bare FragmentActivity with no further setup.
 */
package com.cyridor.app.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyridor.bluegrass.app.R;

public class TestMapActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hail);
	}
}
