/*
 * Lets a logged-in user confirm their phone number by typing a four-digit code, ask for a new
 * code, or go and edit the profile. The activity listens to the session from creation until
 * destruction. State or profile changes redraw the number, or close the screen once the user is
 * logged out. Both requests go through UserApi with this activity as the callback. Replies are
 * told apart by mapping the request path to a UserRequest. Pressing back asks whether to log out
 * instead of simply leaving.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.api.UserApi;
import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends Activity implements SessionListener,
		ResultCallback {

	CyriDorAppBase app;

	private EditText codeEditText;
	private TextView phoneNumberText;

	private Button okButton;
	private Button requestCodeButton;
	private Button updateProfileButton;

	UserApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verification);

		app = (CyriDorAppBase) getApplication();
		// The API reports failures to the app's shared network error handler as well as to onError
		// here.
		api = new UserApi(app.getNetworkErrorHandler());

		phoneNumberText = (TextView) findViewById(R.id.activity_verification_phone_number_text_view);
		codeEditText = (EditText) findViewById(R.id.activity_verification_code_edit_text);

		okButton = (Button) findViewById(R.id.activity_verification_ok_button);
		requestCodeButton = (Button) findViewById(R.id.activity_verification_request_code_button);
		updateProfileButton = (Button) findViewById(R.id.activity_verification_update_profile_button);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCode();
			}
		});

		requestCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						VerificationActivity.this);
				builder.setTitle(getResources().getString(R.string.Are_you_sure_q));
				// The confirmation message ends with the profile phone number that the code will
				// be sent to.
				builder.setMessage(getResources().getString(R.string.new_code_will_be_sent) + " " + app.getSession()
						.getProfile().phone+".");
				builder.setPositiveButton("OK", new OnClickListener() {
					public void onClick(DialogInterface dialog, int qwhich) {

						// The request carries the profile id and phone number. If building the
						// JSON fails, the trace is printed and the request still goes out with
						// whatever was put.
						JSONObject postData = new JSONObject();
						try {
							postData.put("id", app.getSession().getProfile().id);
							postData.put("phonenumber", app.getSession()
									.getProfile().phone);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						api.requestSmsCode(postData,
								VerificationActivity.this);

						dialog.dismiss();
					}

				});

				builder.setNegativeButton("CANCEL", new OnClickListener() {
					public void onClick(DialogInterface dialog, int qwhich) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		});

		updateProfileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent updateProfileIntent = new Intent(VerificationActivity.this,
						UpdateProfileFragmentActivity.class);
				startActivity(updateProfileIntent);
				// The slide transition is used only when the view_animations resource flag is
				// true.
				if (getResources().getBoolean(R.bool.view_animations)) {
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		// This runs before the listener is added, so a logged-out session finishes the activity at
		// once.
		showPhoneNumber();

		// Paired with removal in onDestroy, so the session does not keep calling a destroyed
		// activity.
		app.getSession().addListener(this);

	}

	@Override
	protected void onDestroy() {
		app.getSession().removeListener(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key. Only the YES button logs out and finishes; NO
		// leaves the user on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					VerificationActivity.this);
			builder.setTitle(getResources().getString(R.string.logout_q));
			builder.setMessage(getResources().getString(R.string.logout_are_you_sure_you_want_to_logout_from_user) + " " + app
					.getSession().getUsername() + "?");
			builder.setPositiveButton("YES", new OnClickListener() {
				public void onClick(DialogInterface dialog, int qwhich) {

					app.getSession().logout();
					finish();

					dialog.dismiss();
				}

			});

			builder.setNegativeButton("NO", new OnClickListener() {
				public void onClick(DialogInterface dialog, int qwhich) {
					dialog.dismiss();
				}
			});

			builder.create().show();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showPhoneNumber()  {

		if (app
				.getSession().isLoggedIn()) {
			// A null or empty phone shows "Invalid number" rather than a blank field.
			if (app
					.getSession().getProfile().phone == null || app
							.getSession().getProfile().phone.isEmpty()) {
				phoneNumberText.setText("Invalid number");
			} else {
				phoneNumberText
						.setText(app
								.getSession().getProfile().phone);
			}
			
		}else{
			// A session that is not logged in has no profile to show, so the screen closes.
			finish();
		}
	}

	public final void submitCode() {
		// The text is trimmed first, so " 1234 " becomes "1234" and is sent, while "123" only
		// shows the toast. Only the length decides.
		final String code = codeEditText.getText().toString().trim();

		if (code.length() == 4) {

			JSONObject postData = new JSONObject();
			try {
				postData.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			api.verifyPhone(postData, this);
		} else {
			Toast.makeText(this,
					R.string.error_code_should_be_four_digits,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEvent2(int what, final Object obj) {

		// Both session events just redraw the number; other event codes are ignored.
		switch (what) {
		case STATE_CHANGED:

			showPhoneNumber();
			break;

		case PROFILE_CHANGED:

			showPhoneNumber();
			break;
		}
	}

	@Override
	public int onError(String path, Object tag, int errorCode) {

		// Errors for other request paths show nothing but still return the code.
		switch (UserRequest.fromPath(path)) {

		case POST_REQUESTSMSCODE:
			Toast.makeText(
					this,
					getResources().getString(R.string.failed_to_request_code)
							+ "\n[Error: " + errorCode+ "]", Toast.LENGTH_SHORT)
					.show();
			break;
		case POST_VERYPHONE:
			Toast.makeText(this, R.string.error_wrong_code,
					Toast.LENGTH_SHORT).show();
			break;

		}
		// The error code is handed back unchanged.
		return errorCode;
	}

	@Override
	public void onResult(String path, Object tag, JSONObject data) {
		switch (UserRequest.fromPath(path)) {

		case POST_REQUESTSMSCODE:
			Toast.makeText(this, R.string.new_code_has_been_sent,
					Toast.LENGTH_SHORT).show();
			break;
		case POST_VERYPHONE:

			// On success the screen closes and the cached profile's phoneStatus is set to 1.
			finish();
			Toast.makeText(this, R.string.number_has_been_verified,
					Toast.LENGTH_SHORT).show();
			app
					.getSession().getProfile().phoneStatus = 1;
			break;
		}
	}

}
