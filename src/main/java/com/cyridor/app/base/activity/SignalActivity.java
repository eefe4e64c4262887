/*
 * Shows one of six signal layouts at a time, advancing to the next every 800 ms with the screen
 * kept on and no title bar. A runnable on the activity's handler moves the index and posts itself
 * again. onResume starts the cycle and onPause stops it.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyridor.bluegrass.app.R;

public class SignalActivity extends Activity {
	int index = 0;
	View[] signalLayouts = new View[6];
	long switchDelay = 800;
	Handler handler = new Handler();
	
	// Shows the next signal layout and schedules itself again
	Runnable cycleTask = new Runnable() {
		@Override
		public final void run() {
			// The modulo wraps back to the first layout: from index 5, the next is (5 + 1) % 6 =
			// 0.
			index = (index + 1) % signalLayouts.length;
			showCurrentSignal();
			handler.postDelayed(cycleTask, switchDelay);
		}
	};
	
	public final void showCurrentSignal() {
		for (int k = 0; k < signalLayouts.length; k++) {
			signalLayouts[k].setVisibility(k == index ? View.VISIBLE : View.GONE);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to be called before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_signal);
		
		signalLayouts[0] = findViewById(R.id.act_signal_0_layout);
		signalLayouts[1] = findViewById(R.id.act_signal_1_layout);
		signalLayouts[2] = findViewById(R.id.act_signal_2_layout);
		signalLayouts[3] = findViewById(R.id.act_signal_3_layout);
		signalLayouts[4] = findViewById(R.id.act_signal_4_layout);
		signalLayouts[5] = findViewById(R.id.act_signal_5_layout);
		
		showCurrentSignal();
	}
	
	@Override public void onPause() { 
		handler.removeCallbacks(cycleTask);
		super.onPause(); 
	}

	@Override public void onResume() { 
		super.onResume(); 
		// Removing any pending run first keeps a repeated resume from starting a second cycle that
		// would double the switching speed.
		handler.removeCallbacks(cycleTask);
		handler.postDelayed(cycleTask, switchDelay);
	}
}
