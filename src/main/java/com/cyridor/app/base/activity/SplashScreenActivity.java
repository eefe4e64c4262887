/*
 * Shows a splash screen with the slogan and app version. If no session is active and "remember"
 * was saved, it logs in with the stored credentials and waits for the session result; otherwise it
 * closes itself after 1.5 seconds. On a login result, onEvent2 opens the verification screen or
 * one of the two hail screens, as AppConfig flags decide, and then closes the splash; a
 * new-version error first waits for a dialog.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.map2.MapState;

public class SplashScreenActivity extends Activity implements SessionListener
{	
		
	/**
	 * Runs finishRunnable on the main thread; onDestroy removes the pending callback so it cannot
	 * fire after the activity is destroyed.
	 */
	Handler handler = new Handler();
	private AlertDialog dialog;

	private CyriDorAppBase app;
	private TextView sloganView;
	
	Runnable finishRunnable = new Runnable()
	{
		
		public void run()
		{
			finish();
			overridePendingTransition(0, 0);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		app = (CyriDorAppBase) getApplication();
		sloganView = (TextView) findViewById(R.id.sloganTextView);
		
		try
		{
			// If the package lookup fails, the slogan view keeps whatever text the layout gives
			// it.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sloganView.setText(getResources().getString(R.string.splash_screen_slogan) + "\n\n" + getResources().getString(R.string.version)
					+ ": " + pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		app.getSession().addListener(this);
		
		
		boolean isactive = app.getSession().isLoggedIn();
		
		// The private "user" preferences supply the remember flag and the stored username and
		// password.
		SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
		boolean rememberMe = userPreferences.getBoolean("remember", false);
		
		// Automatic login runs only when no session is active and "remember" was saved. The result
		// arrives through onEvent2, which then closes the splash.
		if (!isactive && rememberMe)
		{
			String username = userPreferences.getString("username", "");
			String password = userPreferences.getString("password", "");
			app.getSession().login(username, password);
		}
		else
		{
			
			// Without an automatic login the splash only closes itself after 1500 ms and starts no
			// other screen.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			handler.postDelayed(finishRunnable, 1500);
		}

		app.getSession().addListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		app.getSession().removeListener(this);
		handler.removeCallbacks(finishRunnable);
		
		super.onDestroy();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	@Override
	public final void onEvent2(int id,Object o)
	{
		switch(id)
		{
			// session created
			case LOGGED_IN:
				
				// A phoneStatus of 0 with verification required opens VerificationActivity.
				// Otherwise the hail view opens only when bootToHailView is set, and the splash
				// finishes in every case.
				int session_level = app.getSession().getProfile().phoneStatus;
				
				if(session_level == 0 && AppConfig.verificationRequired){
					startActivity(new Intent(this,VerificationActivity.class));
				}
				else if (AppConfig.bootToHailView)
				{
					// Both route stops (0 and 1) and the map selection are cleared before a hail
					// view opens.
					app.getRoutePlanner().setStop(null, 0);
					app.getRoutePlanner().setStop(null, 1);
					
					if (AppConfig.alternativeHailView)
					{
						MapState.selectedVehicleKey = 0;
						MapState.selectedMarker = null;
						Intent intent = new Intent(this, AlternativeHailActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else
					{
						MapState.selectedVehicleKey = 0;
						MapState.selectedMarker = null;
						Intent intent = new Intent(this, HailActivity.class);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
				
				finish();
				
			break;
			
			// session error, the object carries the error code
			case LOGIN_FAILED:
				
				// Only an Integer payload picks a message; a null payload, such as the one sent by
				// the dialog's OK button, goes straight to the routing below.
				int errorCode=0;
				if( o != null && o instanceof Integer )
				{
					errorCode = (Integer) o;
					
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					
					// The mask keeps bits 16 to 27 of the code. For example, 0x30007 & 0xFFF0000
					// gives 0x30000 = 196608, which shows the wrong-password toast, and 0x10000 =
					// 65536 builds the new-version dialog.
					switch (errorCode & 0xFFF0000)
					{
						case 65536:
						{
							dialog = new AlertDialog.Builder(SplashScreenActivity.this).setMessage(R.string.new_version_required).setCancelable(false)
									.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
									{
										
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											SplashScreenActivity.this.onEvent2(LOGIN_FAILED, null);
										}
									}).create();
							
							break;
						}
						case 196608:
						{
							Toast.makeText(this, R.string.error_wrong_password, Toast.LENGTH_SHORT).show();
							break;
						}
						default:
						{
							Toast.makeText(this, R.string.error_wrong_login_failed, Toast.LENGTH_SHORT).show();
						}
					}
					
					// Returning keeps the splash open while the dialog is up; its OK button calls
					// onEvent2 again with null, which reaches the routing and finish below.
					if (dialog != null)
					{
						dialog.show();
						return;
					}
				}
				
				// After a failed login the same hail routing runs as after a success, but without
				// the verification check.
				if (AppConfig.bootToHailView)
				{
					app.getRoutePlanner().setStop(null, 0);
					app.getRoutePlanner().setStop(null, 1);
					
					if (AppConfig.alternativeHailView)
					{
						MapState.selectedVehicleKey = 0;
						MapState.selectedMarker = null;
						Intent intent = new Intent(this, AlternativeHailActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else
					{
						MapState.selectedVehicleKey = 0;
						MapState.selectedMarker = null;
						Intent intent = new Intent(this, HailActivity.class);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
				finish();
				
				break;
			default:
				break;
		}
	}

	
	
}
