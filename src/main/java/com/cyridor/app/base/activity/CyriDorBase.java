/*
 * Drives the app's main menu. onCreate inflates the menu, sets button labels and visibility from
 * AppConfig flags and string resources, and wires a small static click-listener class to most
 * buttons. It may then jump straight to a hail screen or the splash screen, or start a sign-in
 * with stored credentials. The activity registers itself as a session listener in onCreate and
 * onResume and unregisters in onPause. onEvent2 reacts to session events by showing or closing the
 * sign-in progress dialog, reporting failures, and calling refreshLoginState to sync the signed-in
 * widgets.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.map2.MapState;

public class CyriDorBase extends Activity implements SessionListener {

	/**
	 * Application object cast in onCreate; it holds the session and route planner that this
	 * activity and the listener classes use through this field.
	 */
	CyriDorAppBase app;

	/**
	 * Created by the LOGIN event and closed by onEvent2 or onPause; the reference is kept after
	 * dismissal, so the checks go through isShowing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds at most one failure dialog at a time: each new sign-in failure dismisses and drops the
	 * previous one before a new one may be built.
	 */
	private AlertDialog alertDialog;
	
	
	private Button newRideButton, quickRideButton, bookedRidesButton, favouritesButton, promotionsButton, callButton;
	private Button signInButton, signOutButton;
	private Button profileButton, settingsButton;
	private View loggedInView;

	/**
	 * Leaves the sign-in progress dialog open: onEvent2 closes it on events 8 and 10, onPause when
	 * the menu stops listening.
	 */
	private void refreshLoginState() {
		boolean loggedIn = app.getSession().isLoggedIn();
		TextView userNameTextView = (TextView) findViewById(R.id.mainMenuUsernameTextView);

		// Signed in shows the logged-in view and sign-out, hides sign-in and enables booked rides;
		// signed out is the exact inverse.
		loggedInView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		signInButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		signOutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		bookedRidesButton.setEnabled(loggedIn);
		// The user name is set in either state, so it shows whatever the session reports even when
		// signed out.
		userNameTextView.setText(app.getSession().getUsername());
	}


	/**
	 * Called by the session for each event while the menu is registered as a listener; only
	 * LOGGED_IN and LOGIN_FAILED leave unlockUI true, so those two are the only events that close
	 * an open progress dialog here.
	 */
	@Override
	public final void onEvent2(int event, Object sender ) {
		// whether a showing progress dialog is dismissed after handling the event
		boolean unlockUI = true;
		
		switch(event){
		case LOGIN:
		{
			// sign-in in progress
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Signing_in_ppp), true, true, new SignInCancelListener(this));
			// Kept false so the dialog just shown stays up until a later LOGGED_IN or
			// LOGIN_FAILED; cancelling it runs SignInCancelListener, which asks the session to
			// abandon the sign-in.
			unlockUI = false;
			break;
		}
		case LOGGED_IN:
		{
			// signed in
			refreshLoginState();
			
			// A phoneStatus of 0 opens VerificationActivity, but only when AppConfig requires
			// verification; any other status leaves the menu in place.
			if(app.getSession().getProfile().phoneStatus==0 && AppConfig.verificationRequired == true){
				startActivity(new Intent(this, VerificationActivity.class));
			}
			break;
		}
		case LOGIN_FAILED:
		{
			// sign-in failed; the sender carries the error code
			if (sender != null && sender instanceof Integer) {
				// The sender is only read when it is an Integer; any other sender skips the whole
				// report, though the progress dialog is still closed afterwards.
				int error = (Integer) sender;

				// The previous failure dialog is cleared first, so alertDialog is non-null
				// afterwards only if the switch below builds a new one.
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}

				// Only the bits kept by the mask choose the case: 196608 plus 5 masks to 196608
				// and gives the wrong-password toast, 65536 plus 5 masks to 65536 and gives the
				// dialog, and any other masked value, including 0, gives the generic toast.
				switch (error & 0xfff0000) {
				case 65536:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Not cancelable, so the user has to press OK; NewVersionClickListener then
					// only cancels the dialog.
					builder.setMessage(R.string.new_version_required).setCancelable(false).setNeutralButton(R.string.OK, new NewVersionClickListener(this));
					alertDialog = builder.create();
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
					break;
				}
				}

				// Only the 65536 branch creates a dialog; the toast branches leave alertDialog
				// null, so nothing is shown here for them.
				if (alertDialog != null) {
					alertDialog.show();
				}
			}
			break;
		}
		case STATE_CHANGED:
		{
			// State and profile changes only resync the widgets and leave any progress dialog
			// open.
			refreshLoginState();
			unlockUI = false;
			break;
		}
		case PROFILE_CHANGED:
		{
			refreshLoginState();
			unlockUI = false;
			break;
		}
		default:
		{
			// Any other event changes nothing and keeps the dialog as it is.
			unlockUI = false;
			break;
		}

		}

		// The null check covers events that arrive before any LOGIN has created the dialog.
		if ( unlockUI == true && progressDialog != null && progressDialog.isShowing() == true ) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Builds a tel: URI from the given number and starts ACTION_CALL, which places the call
	 * directly and needs the CALL_PHONE permission; CallClickListener passes the
	 * phone_button_number resource.
	 */
	public final void callNumber(String phoneNumber) {
		String uri = "tel:" + phoneNumber;
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}


	/**
	 * Views are found before they are labelled and wired, and the listener is added before the
	 * stored-credential sign-in, so that sign-in's events reach this menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_menu);

		this.app = (CyriDorAppBase) this.getApplication();

		this.newRideButton = (Button) findViewById(R.id.mainMenuNewRideButton);
		this.quickRideButton = (Button) findViewById(R.id.mainMenuQuickRideButton);
		this.bookedRidesButton = (Button) findViewById(R.id.mainMenuBookedRidesButton);
		this.favouritesButton = (Button) findViewById(R.id.mainMenuFavouritesButton);
		this.favouritesButton.setVisibility(View.GONE);
		this.promotionsButton = (Button) findViewById(R.id.mainMenuPromotionsButton);
		this.callButton = (Button) findViewById(R.id.mainMenuCallButton);
		this.signInButton = (Button) findViewById(R.id.mainMenuSignInButton);
		this.signOutButton = (Button) findViewById(R.id.mainMenuSignOutButton);
		this.loggedInView = findViewById(R.id.mainMenuLoggedInView);
		this.profileButton = (Button) findViewById(R.id.profileButton); 
		this.settingsButton = (Button) findViewById(R.id.settingsButtons); 

		 // taxiString picks one of five label pairs; any value outside 0 to 4 keeps the layout's
		 // labels, and 4 gives both buttons the same quick-ride text.
		 switch (AppConfig.taxiString) {
		case 0:
		{
			this.quickRideButton.setText(R.string.quick_ride_hail_taxi);
			this.newRideButton.setText(R.string.new_ride_taxi);
			break;
		}
		case 1:
		{
			this.quickRideButton.setText(R.string.quick_ride_hail_cab);
			this.newRideButton.setText(R.string.new_ride_cab);
			break;
		}
		case 2:
		{
			this.quickRideButton.setText(R.string.quick_ride_get_taxi);
			this.newRideButton.setText(R.string.new_ride_taxi);
			break;
		}
		case 3:
		{
			this.quickRideButton.setText(R.string.quick_ride_get_cab);
			this.newRideButton.setText(R.string.new_ride_cab);
			break;
		}
		case 4:
		{
			this.quickRideButton.setText(R.string.quick_ride_get_taxi);
			this.newRideButton.setText(R.string.quick_ride_get_taxi);
			break;
		}
         }
         
		// An exception while wiring is printed and swallowed, so listener registration and sign-in
		// below still run, but later buttons may stay unwired.
		try {
			this.newRideButton.setOnClickListener(new NewRideClickListener(this));

			// With fast booking disabled, the quick-ride button is hidden and gets no listener.
			if (AppConfig.disableFastBooking == false)
				{
				this.quickRideButton.setOnClickListener(new QuickRideClickListener(this));
			
			} else {
				this.quickRideButton.setVisibility(View.GONE);
			}

			this.bookedRidesButton.setOnClickListener(new BookedRidesClickListener(this));

			// An empty promotions_url or phone_button_number leaves that button at its layout
			// visibility with no listener.
			if (this.getString(R.string.promotions_url).length() > 0) {
				this.promotionsButton.setVisibility(View.VISIBLE);

				this.promotionsButton.setOnClickListener(new PromotionsClickListener(this));
			}

			if (this.getString(R.string.phone_button_number).length() > 0) {
				this.callButton.setVisibility(View.VISIBLE);

				this.callButton.setOnClickListener(new CallClickListener(this));
			}

			if(AppConfig.newRideEnabled==false){
				this.newRideButton.setVisibility(View.GONE);
			}
			
			this.signInButton.setOnClickListener(new SignInClickListener(this));
			
			
			
			if(AppConfig.showSettingsButton){
				this.settingsButton.setOnClickListener(new SettingsClickListener(this));
				
				this.settingsButton.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE, so the hidden settings button still takes up its
				// space in the layout.
				this.settingsButton.setVisibility(View.INVISIBLE);
			}
			
			this.profileButton.setOnClickListener(new ProfileClickListener(this));
			this.profileButton.setVisibility(View.VISIBLE);
			
			this.signOutButton.setOnClickListener(new SignOutClickListener(this));
			
			// The "user" preferences hold the remember flag and the username and password read for
			// the sign-in below.
			SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

			if (AppConfig.bootToHailView == true) {
				// The menu jumps to a hail screen unless the splash screen is on and remember is
				// true: splash off always jumps, and splash on with remember false jumps too.
				if ((AppConfig.splashScreen == false) || !(settings.getBoolean("remember", false))) {
					// Both planner addresses, at indexes 0 and 1, are set to null before the hail
					// screen opens.
					app.getRoutePlanner().setAddress(null, 0);
					app.getRoutePlanner().setAddress(null, 1);

					if (AppConfig.alternativeHailView == true) {
						// The shared map selection is reset, so the hail screen opens with no
						// vehicle key or marker selected.
						MapState.selectedVehicleKey = 0;
				        MapState.selectedMarker = null;

						Intent intent = new Intent(CyriDorBase.this, AlternativeHailActivity.class);
						CyriDorBase.this.startActivity(intent);
						// overridePendingTransition(0, 0) makes the switch without animation.
						overridePendingTransition(0, 0);
					} else {
						MapState.selectedVehicleKey = 0;
				        MapState.selectedMarker = null;

						Intent intent = new Intent(CyriDorBase.this, HailActivity.class);
						CyriDorBase.this.startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered here and again in onResume; onPause removes it, so events arrive only while
		// the menu is in front.
		this.app.getSession().addListener( this );

		// Signed out at startup: with the splash screen on, SplashScreenActivity opens instead;
		// otherwise login runs with the stored credentials, which default to empty strings when
		// absent.
		if (app.getSession().isLoggedIn() == false) {
			SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
			if (AppConfig.splashScreen == true) {
				Intent i = new Intent(CyriDorBase.this, SplashScreenActivity.class);
				CyriDorBase.this.startActivity(i);
				CyriDorBase.this.overridePendingTransition(0, 0);
			} else {
				String userName = prefs.getString("username", "");
				String password = prefs.getString("password", "");
				this.app.getSession().login( userName, password );
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onPause() {
        this.app.getSession().removeListener(this);
		// The end of the sign-in no longer reaches this menu, so its progress dialog closes now.
		if ( progressDialog != null && progressDialog.isShowing() == true ) {
			progressDialog.dismiss();
		}

		super.onPause();
	}

	/**
	 * Re-registers and resyncs, because the sign-in state may have changed while another activity
	 * was in front and this menu was not listening.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		this.app.getSession().addListener( this );

		refreshLoginState();
	}

	/**
	 * Calls restoreEnd on the route planner before opening the new-ride screen;
	 * QuickRideClickListener calls stashEnd instead.
	 */
	static final class NewRideClickListener
		implements android.view.View.OnClickListener
	{

		NewRideClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View view)
	{
			base.app.getRoutePlanner().restoreEnd();

			android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.NewRideFragmentActivity.class);
			base.startActivity(intent);
			// The slide animation is used only when the view_animations resource is true, and the
			// other listeners follow the same rule.
			if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
				base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class SignInCancelListener
		implements android.content.DialogInterface.OnCancelListener
	{

		SignInCancelListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			// Runs when the user cancels the sign-in progress dialog; cancelling has already
			// closed the dialog itself.
			base.app.getSession().cancelLogin();

		}

		final CyriDorBase base;
	}

	static final class NewVersionClickListener
		implements android.content.DialogInterface.OnClickListener
	{

		NewVersionClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(DialogInterface dialog, int id)
	{
	        // Only closes the dialog; nothing else is opened.
	        dialog.cancel();
		}

		final CyriDorBase base;
	}

	static final class QuickRideClickListener
		implements android.view.View.OnClickListener
	{

		QuickRideClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View v)
	{
	     // stashEnd runs before either hail screen opens.
	     base.app.getRoutePlanner().stashEnd();

		// Same screen choice and map-state reset as the boot-to-hail path in onCreate, but with
		// the slide animation instead of none.
		if(com.cyridor.app.base.AppConfig.alternativeHailView)
		{
			com.cyridor.map2.MapState.selectedVehicleKey = 0L;
			com.cyridor.map2.MapState.selectedMarker = null;
			final android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.AlternativeHailActivity.class);
			base.startActivity(intent);
		} else
		{
			com.cyridor.map2.MapState.selectedVehicleKey = 0L;
			com.cyridor.map2.MapState.selectedMarker = null;
			final android.content.Intent intent1 = new android.content.Intent(base, com.cyridor.app.base.activity.HailActivity.class);
			base.startActivity(intent1);
		}
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class BookedRidesClickListener
		implements android.view.View.OnClickListener
	{

		BookedRidesClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View view)
	{
			android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.MyBookingsFragmentActivity.class);
		base.startActivity(intent);
		// Slides in from the bottom while the old screen stays still, unlike the side slides used
		// elsewhere.
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_bottom, com.cyridor.bluegrass.app.R.anim.still);
		}

		final CyriDorBase base;
	}

	static final class PromotionsClickListener
		implements android.view.View.OnClickListener
	{

		PromotionsClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View view)
	{
			// The URL is read again at click time; onCreate wires this listener only when the URL
			// is non-empty.
			String promotionsUrl = this.base.getResources().getString(com.cyridor.bluegrass.app.R.string.promotions_url);
			android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(promotionsUrl));
			base.startActivity(intent);
			if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
				base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class CallClickListener
		implements android.view.View.OnClickListener
	{

		CallClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View v)
	{
			// Reads the number at click time and hands it to callNumber.
			base.callNumber(base.getString(com.cyridor.bluegrass.app.R.string.phone_button_number));
		}

		final CyriDorBase base;
	}

	static final class SignInClickListener
		implements android.view.View.OnClickListener
	{

		SignInClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View view)
	{
			android.content.Intent i = new android.content.Intent(base, com.cyridor.app.base.activity.SignInFragmentActivity.class);	
			base.startActivity(i);
			if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
				base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class SettingsClickListener
		implements android.view.View.OnClickListener
	{

		SettingsClickListener(CyriDorBase base) 
		{
			this.base = base;
		}

		@Override
		public final void onClick(View v) {
			// The settings button opens CardMenuFragmentActivity.
			Intent intent = new Intent(base, CardMenuFragmentActivity.class);
			base.startActivity(intent);
			if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
				base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class ProfileClickListener
		implements android.view.View.OnClickListener
	{

		ProfileClickListener(CyriDorBase base)
		{
			this.base = base;
		}

		@Override
		public final void onClick(View view)
	{
			android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.UpdateProfileFragmentActivity.class);
			base.startActivity(intent);
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
		}

		final CyriDorBase base;
	}

	static final class SignOutClickListener
		implements android.view.View.OnClickListener
	{

		SignOutClickListener(CyriDorBase base) {
			this.base = base;
		}

		@Override
		public final void onClick(View v) {
			// Only asks the session to sign out; the widgets change when an event reaches onEvent2
			// or on the next onResume.
			base.app.getSession().logout();
		}

		final CyriDorBase base;
	}
}
