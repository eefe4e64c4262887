/*
 * Shows the sign-in form used before a card payment and starts a session login with the entered
 * email and password. onActivityCreated reads the job id and a prefilled email from the host
 * activity's intent extras, binds the email and password fields, and wires both the sign-in button
 * and the password field's editor action to the same validate-then-login path. The fragment also
 * listens to the app's card-pay manager between onStart and onStop, and on event 5 reloads the
 * job's request and refills the email field. The `app` field is set in onCreateView, which runs
 * before onActivityCreated and onStart, both of which use it.
 */
package com.cyridor.app.cardpay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayRequest;

public final class PaymentLoginFragment extends Fragment implements CardPayListener
{
	private String userEmail;
	private long jobId;
	private CardPayRequest request = null;

	private Button signInButton;
	EditText emailEdit;
	EditText passwordEdit;
	private CardPayManager payments;
	CyriDorAppBase app;

	/**
	 * Any exception while setting the text is printed and swallowed, so the field keeps whatever
	 * it held before.
	 */
	private void fillEmail()
	{
		try
		{
			this.emailEdit.setText(userEmail);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks both fields, so the user sees every missing entry in one toast. If both are empty,
	 * the two messages are joined by a newline, for example "must enter email\nmust enter
	 * password". It returns false when either field is empty, and shows no toast when both are
	 * filled.
	 */
	public boolean validateInput()
	{
		StringBuilder text = new StringBuilder();
		boolean valid = true;
		if (emailEdit.getText().toString().isEmpty())
		{
			valid = false;
			text.append(getActivity().getString(R.string.must_enter_email));
		}
		if (passwordEdit.getText().toString().isEmpty())
		{
			valid = false;
			// The newline is added only when the email message is already present, so a lone
			// password message has no leading blank line.
			if (text.length() > 0)
			{
				text.append("\n");
			}
			text.append(getActivity().getString(R.string.must_enter_password));
		}
		if (text.length() > 0)
		{
			Toast.makeText(getActivity(), text.toString(), Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	@Override
	@SuppressLint("NewApi")
	public void onEvent(int type, Object aux)
	{
		app.getSystemService(Application.NOTIFICATION_SERVICE);

		switch (type)
		{
			case 5:
				// The request for this job is looked up again, but the email is refilled from the
				// intent extra and not from the request.
				request = app.getCardPayManager().getRequest(jobId);
				if (request != null)
				{
					fillEmail();
				}
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null)
		{
			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// Without extras, jobId keeps its default of 0 and userEmail stays null.
				this.jobId = bundle.getLong("job_id");
				this.userEmail = bundle.getString("user_email");
			}
			this.emailEdit = (EditText) getActivity().findViewById(R.id.emailEditText);
			passwordEdit = (EditText) getActivity().findViewById(R.id.passwordEditText);
			passwordEdit.setOnEditorActionListener(new OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					// Reacts only to the key-down half of the Enter key, so a single press
					// triggers one login and not two. Returning false lets the default editor
					// handling go ahead.
					if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						if (validateInput())
						{
							String email = emailEdit.getText().toString();
							String password = passwordEdit.getText().toString();

							app.getSession().login(email, password);

						}
					}
					return false;
				}
			});

			signInButton = (Button) getActivity().findViewById(R.id.signInButton);
			fillEmail();
			signInButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Hides the soft keyboard before validating, so a toast or the next screen is
					// not covered by it.
					InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					mImm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

					if (validateInput())
					{
						String email = emailEdit.getText().toString();
						String password = passwordEdit.getText().toString();

						app.getSession().login(email, password);
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		this.app = (CyriDorAppBase) getActivity().getApplication();
		payments = app.getCardPayManager();
		return inflater.inflate(R.layout.fragment_payment_login, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		app.getCardPayManager().addListener(this);
	}

	@Override
	public void onStop()
	{
		app.getCardPayManager().removeListener(this);
		super.onStop();
	}
}
