/*
 * Runs the sign-in screen of a navigation flow: it reads email and password, starts a login or a
 * password-reset request on the app session, and reacts to the session events that come back.
 * initView wires the buttons and refills the fields from the "user" preferences. onStart and
 * onStop register and unregister the page as a session listener, so onEvent2 only receives events
 * while the page is started. onEvent2 shows progress and result dialogs, saves or blanks the
 * stored credentials after a successful login and moves on through forwardAction.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.account.SessionListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.VerificationActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;

import java.util.Locale;
import java.util.regex.Pattern;

public final class LoginFragment extends NavigationPage implements SessionListener
{
	/**
	 * Matches lowercase addresses only, so callers lowercase the input before testing it.
	 */
	static final Pattern EMAIL_PATTERN = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");
	private ProgressDialog progressDialog;
	private AlertDialog errorDialog;
	CyriDorAppBase app;
	private NavigationPage navigationParent;
	private ToggleButton rememberCheckBox;
	EditText emailEditText;
	private EditText passwordEditText;
	private Button forgotPasswordButton;

	public LoginFragment()
		{
			// The superclass receives the button labels, backgrounds, transition animations and
			// flags for this page.
			super(-1, R.string.back, R.string.create_account, R.drawable.button_gray, R.drawable.button_gray, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right, true, true, false);

		}

	@Override
	public final void onEvent2(int mes, Object data)
		{

			// Stays true only for LOGGED_IN and LOGIN_FAILED, the cases that end a request, so the
			// progress dialog left open by LOGIN is closed below; every other case clears it.
			boolean killDialog = true;
			switch (mes)
				{
					case PASSWORD_CODE_SENT: // password reset requested successfully
						// Closes the dialog that PASSWORD_CODE_SEND opened; these cases rely on
						// that event having come first.
						progressDialog.dismiss();
						showMessage(R.string._request_password_reset_success);
						killDialog = false;
						break;
					case PASSWORD_CODE_FAILED: // password reset request failed
						progressDialog.dismiss();
						showMessage(R.string.request_password_reset_fail);
						killDialog = false;
						break;
					case PASSWORD_CODE_SEND: // password reset request started
						progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.requesting_password_reset_code), true, false);
						killDialog = false;
						break;
					case LOGIN: // login started
						// This dialog can be cancelled, and cancelling tells the session to abort
						// the login in progress.
						progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.Signing_in_ppp), true, true, new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface dialog)
									{
										app.getSession().cancelLogin();
									}
							});
						killDialog = false;
						
						break;
					
					case LOGGED_IN: // login succeeded
					{
						// When "remember" is off, both fields are written as empty strings, so no
						// credentials from an earlier session stay stored.
						SharedPreferences.Editor dest = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
						boolean remember = rememberCheckBox.isChecked();
						dest.putString("username", remember ? emailEditText.getText().toString() : "");
						dest.putString("password", remember ? passwordEditText.getText().toString() : "");
						dest.putBoolean("remember", remember);
						// commit writes synchronously, so the stored values are in place before
						// navigation and before any verification screen starts.
						dest.commit();
						if (getPrevious() == null)
							forwardAction(-1, null);
						else
							forwardAction(1, null);
						// A phoneStatus of 0 opens VerificationActivity, but only when AppConfig
						// demands verification.
						if (app.getSession().getProfile().phoneStatus == 0)
							if (AppConfig.verificationRequired)
								startActivity(new Intent(getActivity(), VerificationActivity.class));
													}
							break;
						
					case LOGIN_FAILED: // login failed, data holds the error code
						// Events without an Integer payload skip all handling, and the progress
						// dialog is still dismissed.
						if (data != null && data instanceof Integer)
							{
								int errorCode = (Integer) data;
								if (errorDialog != null)
									{
										errorDialog.dismiss();
										errorDialog = null;
									}
								if (errorCode == -1)
									{
										showMessage(R.string.payment_no_valid_account);
									}
								else
									switch (errorCode & 0xFFF0000)
										{
											case 0x10000:
												showMessage(R.string.new_version_required);
												break;
											case 0x30000:
												showMessage(R.string.error_wrong_password);
												break;
											default:
												showMessage(R.string.error_wrong_login_failed);
												break;
										}
									

								if (errorDialog != null)
									errorDialog.show();
							}
						break;
					default:
						killDialog = false;
						break;
				}
			if (killDialog)
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
		}

	@Override
	public final void initView(Bundle state)
		{
			// Returns early when the fragment is not attached, because every lookup below goes
			// through the activity.
			if (getActivity() == null)
				return;
			// An exception from any lookup or cast below is printed and swallowed, which can leave
			// later listeners unwired.
			try
				{
					app = (CyriDorAppBase) getActivity().getApplication();
					getLeftButton().setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View arg0)
								{
									if (getNext() != null)
										forwardAction(1, null);
									else
										forwardAction(-1, null);
								}
						});

					getRightButton().setOnClickListener(new View.OnClickListener()
						{

							public void onClick(View arg0)
								{

									forwardAction(0, getNavigationParent());
								}

						});

					// Views are looked up in the activity rather than in this fragment's own view,
					// so the inflated layout must already be attached when this runs.
					Button createAccountButton = (Button) getActivity().findViewById(R.id.createAccountButton);
					createAccountButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
								{
									// The same validate-then-login sequence runs from the password
									// field's editor action below.
									if (validateInput())
										{
											String userName = ((EditText) getActivity().findViewById(R.id.emailEditText)).getText().toString();
											String passWord = ((EditText) getActivity().findViewById(R.id.passwordEditText)).getText().toString();

											app.getSession().login(userName, passWord);
										}
								}
						});

					forgotPasswordButton = (Button) getActivity().findViewById(R.id.forgotPasswordButton);
					forgotPasswordButton.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(getString(R.string.request_password_reset_email));
									builder.setTitle(null);
									builder.setCancelable(false);

									// The reset dialog is prefilled with the current email and
									// places the cursor after it.
									final EditText text = new EditText(getActivity());
									text.setText(emailEditText.getText().toString());
									text.setSingleLine(true);
									text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
									text.setSelection(emailEditText.getText().length());
									builder.setView(text);
									builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int which)
												{
													String input = text.getText().toString();
													// Only the trimmed, lowercased copy is checked
													// against EMAIL_PATTERN; the text as typed is what
													// gets sent.
													String email = input.trim().toLowerCase(Locale.US);
													if (!EMAIL_PATTERN.matcher(email).matches())
														showMessage(R.string.invalid_email_address);
													else
														app.getSession().requestPasswordReset(input);
												}
										});
									builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int which)
												{

												}
										});
									AlertDialog dialog = builder.show();
									TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
									messageText.setGravity(Gravity.CENTER);
									dialog.show();
								}
						});

					emailEditText = (EditText) getActivity().findViewById(R.id.emailEditText);
					passwordEditText = (EditText) getActivity().findViewById(R.id.passwordEditText);
					passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
								{
									// Reacts only to the key-down event with IME_NULL; returning
									// false lets the field handle the key as well.
									if ((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN))
										if (validateInput())
											{
												String userName = ((EditText) getActivity().findViewById(R.id.emailEditText)).getText().toString();
												String passWord = ((EditText) getActivity().findViewById(R.id.passwordEditText)).getText().toString();

												app.getSession().login(userName, passWord);
											}
									return false;
								}
							});
					rememberCheckBox = (ToggleButton) getActivity().findViewById(R.id.rememberMeCheckBox);
					rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
								{
									// Unchecking the toggle wipes the stored credentials and
									// empties both fields at once.
									if (!isChecked)
										clearSavedCredentials();
								}
						});
					// Saved values are loaded only on a fresh start; restoreState passes a state
					// bundle, which keeps the current field contents.
					if (state == null)
						{
							SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
							emailEditText.setText(prefs.getString("username", ""));
							passwordEditText.setText(prefs.getString("password", ""));

							rememberCheckBox.setChecked(prefs.getBoolean("remember", false));
						}

				}
			catch (Exception e)
				{
					e.printStackTrace();
				}
		}

	/**
	 * Uses apply, so the preference write finishes in the background while the fields are cleared
	 * right away.
	 */
	final void clearSavedCredentials()
		{
			SharedPreferences.Editor dest = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
			dest.putString("username", "");
			dest.putString("password", "");
			dest.putBoolean("remember", false);
			dest.apply();
			emailEditText.setText("");
			passwordEditText.setText("");
		}

	/**
	 * Collects one message per empty field and shows them in a single toast, so with both fields
	 * empty it shows two lines joined by a newline and returns false.
	 */
	public final boolean validateInput()
		{
			boolean ok = true;
			StringBuilder errors = new StringBuilder();
			ok &= emailEditText.getText().toString().isEmpty() == false;
			if (!ok)
				errors.append(getActivity().getString(R.string.must_enter_email));
			boolean passwordEntered = passwordEditText.getText().toString().isEmpty() == false;
			ok &= passwordEntered;
			if (!passwordEntered)
				{
					if (errors.length() > 0)
						errors.append("\n");
					errors.append(getActivity().getString(R.string.must_enter_password));
				}
			if (errors.length() > 0)
				Toast.makeText(getActivity(), errors.toString(), Toast.LENGTH_SHORT).show();

			return ok;
		}

	public final NavigationPage getNavigationParent()
		{
			return this.navigationParent;
		}

	@Override
	public final void restoreState(Bundle state)
		{
			// Stores the bundle and then rebuilds the listeners through initView with that same
			// bundle.
			this.setPendingState(state);
			this.initView(state);
		}

	@Override
	public final Bundle saveState()
		{
			// Returns an empty bundle, so nothing typed into the fields is saved with the state.
			return new Bundle();
		}

	public final void setNavigationParent(NavigationPage navigationParent)
		{
			this.navigationParent = navigationParent;
		}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflates without a parent, so the root's layout parameters are not taken from the
			// container.
			return inflater.inflate(R.layout.fragment_user_login, null);

		}

	@Override
	public final void onDestroy()
		{
			// Depends on initView having set rememberCheckBox; if the toggle is unchecked, the
			// stored credentials are cleared when the page is destroyed.
			if (!this.rememberCheckBox.isChecked())
				this.clearSavedCredentials();
			super.onDestroy();
		}

	@Override
	public final void onStart()
		{
			super.onStart();
			// Registration is paired with removal in onStop, so session events reach onEvent2 only
			// between the two.
			this.app.getSession().addListener(this);
		}

	@Override
	public final void onStop()
		{
			super.onStop();
			this.app.getSession().removeListener(this);
		}

	/**
	 * Shows a one-button, centered alert; the OK handler does nothing because the dialog closes
	 * itself when pressed.
	 */
	private void showMessage(int messageId)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String message = getString(messageId);
			builder.setMessage(message);
			builder.setTitle(null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
						{

						}
				});
			AlertDialog dialog = builder.show();
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog.show();
		}

}
