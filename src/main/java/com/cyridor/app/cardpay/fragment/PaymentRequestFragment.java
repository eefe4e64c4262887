/*
 * Shows one card-payment request for a job and lets the user pick a tip, then accept or deny the
 * charge. onActivityCreated reads the job id from the intent extras, binds the views, and selects
 * a 0% tip. It then takes the request and processor from the card-pay manager's cache, or asks the
 * manager to fetch them. When the fetch finishes, event 5 fills the screen through onEvent.
 * Accepting either opens the security-code activity (processors 5 and 6) or submits directly with
 * no credentials, while denying calls denyPayment. The `dialog` field holds the open confirmation
 * dialog, so taps do not stack dialogs, and onStop cancels it.
 */
package com.cyridor.app.cardpay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.account.CardPayCallback;
import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.PaymentSecurityCodeActivity;
import com.cyridor.bluegrass.app.R;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.timing.SecondsFormat;
import com.cyridor.timing.TimeFormat;

@SuppressLint("NewApi")
public final class PaymentRequestFragment extends Fragment implements CardPayListener
{
	private TextView companyText;
	private TextView sourceText;
	private TextView sourceTimeText;
	private TextView destinationText;
	private TextView referenceText;
	private TextView amountText;
	private TextView totalAmountText;
	private TextView approveText;

	private Button acceptButton;

	private Button denyButton;

	Button tip0Button;
	Button tip5Button;
	Button tip10Button;
	Button tip15Button;
	Button tip20Button;

	long jobId;
	int processor;
	private CyriDorAppBase app;

	CardPayManager payments;
	private int tipPercent;
	private CardPayRequest request = null;
	AlertDialog dialog = null;

	/**
	 * Dividing by 100.0 keeps the maths in floating point, since integer division would make every
	 * percentage below 100 come out as 0. The cast truncates, so a base of 1234 at 15% gives
	 * 185.1, stored as 185. The caller must ensure request is non-null.
	 */
	private long computeTip()
	{
		return (long) (request.charge_details.base_amount * (tipPercent / 100.0));
	}

	/**
	 * Does nothing until a request is loaded. The total written from total_amount is overwritten
	 * just below by either base plus tip or a copy of the base amount. For example, a base of 1000
	 * at 10% shows 1100. The approval sentence reads the final total text, so it must be built
	 * last. Any exception, such as a null nested detail, stops the update partway and is only
	 * printed.
	 */
	private void refreshViews()
	{
		if (request != null)
		{
			try
			{
				this.companyText.setText(request.company_details.name);
				this.sourceText.setText(request.trip_details.pick_up);
				this.sourceTimeText.setText(TimeFormat.formatTime((request.trip_details.pick_up_time)) + " "
						+ TimeFormat.formatDate((request.trip_details.pick_up_time)));
				this.destinationText.setText(request.trip_details.drop_off);
				this.referenceText.setText(Long.toString(request.job_id));
				this.amountText.setText(request.charge_details.currency + " "
						+ SecondsFormat.formatSeconds(request.charge_details.base_amount));
				this.totalAmountText.setText(request.charge_details.currency + " "
						+ SecondsFormat.formatSeconds(request.charge_details.total_amount));
				if (tipPercent != 0)
				{
					long tip = computeTip();
					long total = request.charge_details.base_amount + tip;
					this.totalAmountText.setText(request.charge_details.currency + " " + SecondsFormat.formatSeconds(total));
				}
				else
				{
					this.totalAmountText.setText(this.amountText.getText().toString());
				}
				this.approveText.setText(getString(R.string.I_approve_that) + " " + this.totalAmountText.getText().toString() + " "
						+ getString(R.string.will_be_charged_from) + " " + request.charge_details.brand_card.toUpperCase() + " "
						+ getString(R.string.card) + " (" + request.charge_details.masked_card + ")");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void submit()
	{
		// Goes straight to the payment call with null email and password, used when the processor
		// needs no security code.
		sendPayment(null, null);
	}

	/**
	 * Stores the percentage before refreshing, so the total reflects the new tip. Buttons are
	 * compared by identity, so the pressed button is shown at full opacity and the others are
	 * dimmed to 0.4. Below API 11, View.setAlpha is unavailable, so a 100 ms AlphaAnimation with
	 * fillAfter holds the faded state instead.
	 */
	@SuppressLint("NewApi")
	public final void selectTip(Button b, int tip)
	{
		tipPercent = tip;
		Button[] b_ar =
		{ tip0Button, tip5Button, tip10Button, tip15Button, tip20Button };

		for (Button c : b_ar)
		{
			if (c == b)
			{
				if (Build.VERSION.SDK_INT < 11)
				{
					AlphaAnimation scaleAnim = new AlphaAnimation(0.4f, 1.0f);
					scaleAnim.setDuration(100);
					scaleAnim.setFillAfter(true);
					c.startAnimation(scaleAnim);
				}
				else
				{
					c.setAlpha(1.0f);
				}
			}
			else
			{
				if (Build.VERSION.SDK_INT < 11)
				{
					AlphaAnimation scaleAnim = new AlphaAnimation(1.0f, 0.4f);
					scaleAnim.setDuration(100);
					scaleAnim.setFillAfter(true);
					c.startAnimation(scaleAnim);
				}
				else
				{
					c.setAlpha(0.4f);
				}
			}
		}
		this.refreshViews();
	}

	public final void sendPayment(String email, String password)
	{
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", this.getResources().getString(R.string.Submitting_ppp), true);
		// Falls back to a 0 tip while no request is loaded, because computeTip dereferences the
		// request.
		long tip = (request != null) ? computeTip() : 0;

		payments.makePayment(jobId, tip, email, password, new CardPayCallback()
		{
			@Override
			public void onComplete()
			{
				// Both outcomes close the indeterminate progress dialog, but only if it is still
				// showing.
				if (dialog.isShowing())
				{
					dialog.hide();
					dialog.cancel();
				}
			}

			@Override
			public void onFailure()
			{
				if (dialog.isShowing())
				{
					dialog.hide();
					dialog.cancel();
				}
			}
		});

	}

	@Override
	@SuppressLint("NewApi")
	public void onEvent(int type, Object aux)
	{
		app.getSystemService(Application.NOTIFICATION_SERVICE);

		switch (type)
		{
			case 5:
				request = this.app.getCardPayManager().getRequest(this.jobId);
				// The processor is refreshed even when the request is still null, but the views
				// are redrawn only once a request exists.
				processor = app.getCardPayManager().getProcessor(jobId);
				if (request != null)
				{
					refreshViews();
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
				jobId = bundle.getLong("job_id");
			}
			this.companyText = (TextView) getActivity().findViewById(R.id.companyTextView);
			this.sourceText = (TextView) getActivity().findViewById(R.id.sourceTextView);
			this.sourceTimeText = (TextView) getActivity().findViewById(R.id.sourceTimeTextView);
			this.destinationText = (TextView) getActivity().findViewById(R.id.destinationTextView);
			this.referenceText = (TextView) getActivity().findViewById(R.id.referenceTextView);
			this.amountText = (TextView) getActivity().findViewById(R.id.amountTextView);
			this.totalAmountText = (TextView) getActivity().findViewById(R.id.totalAmountTextView);
			this.approveText = (TextView) getActivity().findViewById(R.id.approveCargedCardTextView);

			this.acceptButton = (Button) getActivity().findViewById(R.id.acceptButton);

			this.denyButton = (Button) getActivity().findViewById(R.id.denyButton);

			this.tip0Button = (Button) getActivity().findViewById(R.id.tip0Button);
			this.tip5Button = (Button) getActivity().findViewById(R.id.tip5Button);
			this.tip10Button = (Button) getActivity().findViewById(R.id.tip10Button);
			this.tip15Button = (Button) getActivity().findViewById(R.id.tip15Button);
			this.tip20Button = (Button) getActivity().findViewById(R.id.tip20Button);

			// Runs before the request lookup, so the 0% button starts highlighted. refreshViews
			// inside it is a no-op while request is null.
			this.selectTip(tip0Button, 0);

			this.request = this.payments.getRequest(jobId);
			this.processor = this.payments.getProcessor(jobId);

			// Assume update after proc data has to be fetched
			if (this.request != null)
			{
				refreshViews();
			}
			else
			{
				// When the request is not cached, the screen stays empty until the manager reports
				// event 5 to onEvent.
				this.payments.fetchPaymentRequest(jobId);
			}
			tip0Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					selectTip(tip0Button, 0);
				}
			});

			tip5Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					selectTip(tip5Button, 5);
				}
			});

			tip10Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					selectTip(tip10Button, 10);
				}
			});

			tip15Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					selectTip(tip15Button, 15);
				}
			});

			tip20Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					selectTip(tip20Button, 20);
				}
			});

			acceptButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens a new confirmation only when none is showing, so repeated taps do not
					// stack dialogs.
					if ((dialog == null) || (!dialog.isShowing()))
					{
						dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.payment_request_accept)
								.setMessage(R.string.payment_request_accept_confirmation).setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										boolean mustAuthorize = false;
										// Processors 5 and 6 need a security code, and every other
										// value submits at once.
										switch (processor)
										{
											case 5:
												mustAuthorize = true;
												break;
											case 6:
												mustAuthorize = true;
												break;
											default:
												break;
										}
										if (mustAuthorize)
										{// Login attempt;
											Intent intent = new Intent(getActivity(), PaymentSecurityCodeActivity.class);
											intent.putExtra("job_id", jobId);
											// The result request code is 1 and is started on the
											// activity, so the result goes to the host activity
											// rather than this fragment.
											getActivity().startActivityForResult(intent, 1);
										}
										else
										{
											submit();
										}
									}
								}).setNegativeButton(android.R.string.no, null).show();
						dialog.show();
					}
				}
			});
			// Denying goes through the same single-dialog guard as accepting. On confirmation,
			// only the job id is passed to the manager.
			denyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ((dialog == null) || (!dialog.isShowing()))
					{
						dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.payment_request_deny)
								.setMessage(R.string.payment_request_deny_confirmation).setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										payments.denyPayment(jobId);
									}
								}).setNegativeButton(android.R.string.no, null).show();
						dialog.show();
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
		return inflater.inflate(R.layout.fragment_payment_request, null);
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
		// Closes any open confirmation before the fragment stops, so it is not left attached to a
		// stopped screen. The listener is then removed, so no events arrive until onStart
		// registers it again.
		if (dialog != null)
		{
			dialog.cancel();
			dialog.dismiss();
		}
		app.getCardPayManager().removeListener(this);
		super.onStop();
	}
}
