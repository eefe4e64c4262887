/*
 * Shows the estimate for one provider of the planned ride and lets the user book it: pickup and
 * destination, provider name, email and phone, price, and either the arrival estimate or the
 * booked time. The navigation framework calls initView, and restoreState also calls it. initView
 * finds the views, registers this object as a listener with the fare query manager, the route
 * planner, its navigator and the payment method manager, and then calls refreshRide. Every fare,
 * route and query callback calls refreshRide, which picks the fare option, updates the payment
 * accounts and the flight-number requirement, and sets a state; setState always redraws through
 * updateViews. A pre-book click either places a fare request and an optional phone call, or checks
 * login, phone verification, flight number and payment before submitBooking hands a job to the job
 * controller, whose callbacks move the state to completed or failed. onDestroyView and onDestroy
 * remove the listeners.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.FareOption;
import com.cyridor.app.account.GcmRegistrar;
import com.cyridor.app.account.JobCallback;
import com.cyridor.app.account.PaymentEvent;
import com.cyridor.app.account.PaymentListener;
import com.cyridor.app.account.PaymentMethod;
import com.cyridor.app.account.PaymentOption;
import com.cyridor.app.account.QueryListener;
import com.cyridor.app.account.RouteListener;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.NewRideFragmentActivity;
import com.cyridor.app.base.activity.PaymentMethodActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.datatypes.Operator;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.devicetracker.datatypes.DriverInfo;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.geocode.RouteObserver;
import com.cyridor.geocode.RouteResolver;
import com.cyridor.options.Option;
import com.cyridor.options.TypedOption;
import com.cyridor.timing.TimeFormat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the toUpperCase and String.format calls below, which use the
 * device's default locale; the price's decimal separator follows that locale, so 12.5 can appear
 * as "12,50".
 */
@SuppressLint("DefaultLocale")
public final class RideEstimateFragment extends NavigationPage implements
		PaymentListener, QueryListener, RouteListener, JobCallback,
		RouteObserver {
	/**
	 * updateViews reads these states: INITIAL and SUBMITTING refresh the data, COMPLETED records
	 * the job and navigates away, FAILED shows the error text, and OUT_OF_SERVICE_AREA swaps the
	 * normal layout for the service-area notice.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_SUBMITTING = 1;
	private static final int STATE_COMPLETED = 2;
	private static final int STATE_FAILED = 3;
	private static final int STATE_OUT_OF_SERVICE_AREA = 4;
	private NavigationPage outerFragment;
	private NavigationPage innerFragment;
	/**
	 * Only setState writes this after construction, so every change of state is followed by a
	 * redraw.
	 */
	private int state = STATE_INITIAL;
	private TextView providerNameView;
	private TextView emailView;
	private TextView emailTitleView;
	private TextView phoneNumberView;
	private LinearLayout phoneNumberLayout;
	private TextView timeTitleView;
	private TextView timeView;
	private TextView priceTitleView;
	private TextView priceView;
	private TextView errorView;

	private LinearLayout outsideServiceAreaLayout;
	private LinearLayout normalLayout;
	private LinearLayout errorLayout;
	private ProgressDialog progressDialog;
	private Button preBookButton;
	private AlertDialog noPaymentMethodDialog;

	private TextView pickupView;
	private TextView destinationView;

	/**
	 * selectedRideId is the job id that onJobAdded delivers, and the COMPLETED branch reads it;
	 * rideId is the provider id that refreshRide uses to find the fare option.
	 */
	private long selectedRideId;
	private long rideId;
	private int errorCode;
	/**
	 * Route data taken from the planner in initView; refreshRide reads it, so it must be set
	 * before refreshRide runs. While isActive() is true, the chosen date and time replace the
	 * arrival estimate, flight requirements apply, and onJobAdded sets autoAdvance.
	 */
	private DateSelection bookingRequest;

	/**
	 * Passed unchanged to sendFareRequest; this class never changes them from -1.
	 */
	int requestedOption = -1;
	int requestedVehicleType = -1;
	
	CyriDorAppBase app;
	/**
	 * rideState is the fare option that refreshRide found for rideId and may be null, in which
	 * case updateViews skips the whole provider section; ride is that option's provider.
	 */
	FareOption rideState;
	Operator ride;


	/**
	 * refreshRide sets this once a matching requirement is found, and nothing in this class resets
	 * it to false.
	 */
	boolean flightNumberRequired = false;
	EditText flightNumberEdit;
	private LinearLayout companyRequestsLayout;
	private Button callButton;

	public RideEstimateFragment() {
		super(R.string.estimate, R.string.back, -1, R.drawable.button_gray,
				R.drawable.button_blue, R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right, true, false, true);
	}

	/**
	 * Redraws even when the state is unchanged, so each call with STATE_SUBMITTING opens another
	 * progress dialog.
	 */
	private void setState(int s) {
		state = s;
		updateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_ride_estimate, null);

		return view;
	}

	/**
	 * Enables the button and then disables it again only when the manager's label equals the "no
	 * payment methods" string, so the decision rests on the label text.
	 */
	private void updatePreBookButton() {
		preBookButton.setEnabled(true);
		String text = app.getPaymentMethodManager().getButtonLabel();
		if (text.equals(getString(R.string.payment_no_payment_methods))) {
			preBookButton.setEnabled(false);
		}
		preBookButton.setText(text);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the three registrations made near the end of initView; the payment listener is
		// removed earlier, in onDestroyView.
		app.getFareQueryManager().removeListener(this);
		app.getRoutePlanner().removeListener(this);
		app.getRoutePlanner().getNavigator().removeListener(this);
	}

	@Override
	public void onDestroyView() {
		app.getPaymentMethodManager().removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Shows the normal layout and hides the error and service-area layouts first, so each state
	 * only changes what differs from that baseline.
	 */
	private void updateViews() {
		boolean hideProgress = false;
		boolean updateData = false;

		errorLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		outsideServiceAreaLayout.setVisibility(View.GONE);

		switch (state) {
		case STATE_INITIAL:
			updateData = true;
			break;
		case STATE_SUBMITTING:
			// The title is empty, the dialog is indeterminate and cancelable, so the user can
			// close it before the booking answer arrives.
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.Submitting_ppp), true, true);
			updateData = true;
			break;
		case STATE_COMPLETED:
			// Stores the new job id in a static field of NewRideFragmentActivity, where other
			// screens can read it after this fragment navigates away.
			NewRideFragmentActivity.bookedJobId = selectedRideId;

			TrackedJob job = app.getJobController().getJobSession().getJob(selectedRideId);
			if (job != null) {
				// Both ends of the booked route go into recent locations, but the destination only
				// when its location is set.
				app.getRecentLocations().addRecent(job.job.route.fromText, job.job.route.from);

				if (job.job.route.to.isSet()) {
					app.getRecentLocations().addRecent(job.job.route.toText, job.job.route.to);
				}
			}

			forwardAction(0, getPrevious());
			hideProgress = true;
			break;
		case STATE_FAILED:
			// The mask keeps bits 16 to 27 of the code, e.g. 0x12345678 becomes 0x02340000, before
			// the mapper turns it into a string resource.
			int resId = StatusTextMapper.bookerErrorResId(errorCode & 0x0FFF0000);
			// A result of 0 means the mapper knows no text for that code, so the generic
			// unknown-error text is shown.
			errorView.setText(resId != 0 ? resId : R.string.booker_error_unknown);

			updateData = true;
			hideProgress = true;
			errorLayout.setVisibility(View.VISIBLE);
			break;
		// This state leaves updateData false and hideProgress false, so the texts keep their last
		// values and any open progress dialog stays up.
		case STATE_OUT_OF_SERVICE_AREA:
			normalLayout.setVisibility(View.GONE);
			outsideServiceAreaLayout.setVisibility(View.VISIBLE);
			break;

		}

		if (hideProgress && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (updateData) {
			// Any exception below is only logged, which can leave the views partly updated.
			try {
				Address pickup = app.getRoutePlanner().getNavigator().getFromAddress();
				Address destination = app.getRoutePlanner().getNavigator().getToAddress();
				
				// Stop 0 is the pickup and stop 1 the destination. A stop with a node shows its
				// description flattened to one line, e.g. "Gate 3\nAirport" becomes "Gate 3,
				// Airport"; otherwise the first address line is shown.
				StopHolder pickupStop = app.getRoutePlanner().getStop(0);
				StopHolder destinationStop = app.getRoutePlanner().getStop(1);
				

				if (pickup != null) {
					if(pickupStop.hasNode())
						pickupView.setText(pickupStop.describeNode().replace("\n", ", "));
					else
						pickupView.setText(pickup.getAddressLine(0));

				}

				if (destination != null) {
					
					if(destinationStop.hasNode())
						destinationView.setText(destinationStop.describeNode().replace("\n", ", "));
					else
						destinationView.setText(destination.getAddressLine(0));
					destinationView.setVisibility(View.VISIBLE);
					// The destination title is looked up through the activity and only ever made
					// visible here, never hidden.
					getActivity().findViewById(R.id.destinationTitleTextView).setVisibility(View.VISIBLE);
				}

				if (rideState != null) {
					providerNameView.setText(rideState.provider.name);
					
					if (ride != null && ride.email != null && !ride.email.isEmpty()) {
						emailView.setText(ride.email);
						emailTitleView.setVisibility(View.VISIBLE);
						emailView.setVisibility(View.VISIBLE);
					}
					else{
						emailTitleView.setVisibility(View.GONE);
						emailView.setVisibility(View.GONE);
					}

					// A provider with a non-zero districtId gets a blue Book button and shows its
					// phone row. Otherwise the phone row is hidden, and the right button becomes a
					// green Call button when a number exists or has no text (-1) when none does.
					if (rideState.provider.districtId != 0) {
						rightTextResId = R.string.Book;
						rightBackgroundResId = R.drawable.button_blue;

						if (rideState.provider.number != null && !rideState.provider.number.isEmpty()) {
							phoneNumberView.setText(rideState.provider.number);
							phoneNumberLayout.setVisibility(View.VISIBLE);
						} else {
							phoneNumberLayout.setVisibility(View.GONE);
						}
					} else {
						phoneNumberLayout.setVisibility(View.GONE);
						if (rideState.provider.number != null && !rideState.provider.number.isEmpty()) {
							rightTextResId = R.string.Call;
							rightBackgroundResId = R.drawable.button_green;
						} else {
							rightTextResId = -1;
						}
					}

					// The price is hidden when there is no fare or when AppConfig hides prices
					// before booking.
					if (rideState.fare == null || AppConfig.hidePriceBeforeBooking) {
						priceTitleView.setVisibility(View.GONE);
						priceView.setVisibility(View.GONE);
					} else {
						// A non-zero type drops the "~" but keeps the space, e.g. " EUR
						// 12.50" versus "~ EUR 12.50".
						boolean isFixed = rideState.fare.type != 0;
						
						// A fixed fare also changes the title from the estimated-price text to the
						// plain price text.
						String tildeChar = "~";
						if(isFixed)
							tildeChar = "";
						
						if(isFixed)
							priceTitleView.setText(getString(R.string.price).toUpperCase());
						else								
							priceTitleView.setText(getString(R.string.estimated_price).toUpperCase());
						
						priceTitleView.setVisibility(View.VISIBLE);
						priceView.setVisibility(View.VISIBLE);
						
						String priceText = String.format("%s %s %.2f", tildeChar, rideState.fare.currency, rideState.fare.price);
						priceView.setText(priceText);
					}

					if (rideState.slot != null && !bookingRequest.isActive()) {
						timeTitleView.setVisibility(View.VISIBLE);
						timeView.setVisibility(View.VISIBLE);
						timeTitleView.setText(getResources().getString(R.string.estimated_arrival_in));
						
						// The slot time minus the fare query's timestamp, in milliseconds. Integer
						// division truncates toward zero, so 450000 ms shows 7 minutes and -30000
						// ms shows 0.
						long timeLeftInMillis = rideState.slot.ewhen - app.getFareQueryManager().getState().getTimestamp();
						long timeLeftMin = timeLeftInMillis / 1000 / 60;
						
						String resourceTimeLeftInText = getResources().getString(R.string.timeleft_in_text);
						String resourceTimeLeftMinText = getResources().getString(R.string.timeleft_min_text);
						
						String text = String.valueOf(timeLeftMin);
						
						// Built as in-text, the minutes, then min-text, separated by single
						// spaces.
						String finalText = resourceTimeLeftInText+" "+text+" "+resourceTimeLeftMinText;
						
						timeView.setText(finalText);
					}
					else if(bookingRequest.isActive()) {
						timeTitleView.setVisibility(View.VISIBLE);
						timeView.setVisibility(View.VISIBLE);
						timeTitleView.setText(getResources().getString(R.string.When));

						String timeString = TimeFormat.formatTime(bookingRequest.calendar.getTimeInMillis());
						String dateString = TimeFormat.formatDate(bookingRequest.calendar.getTimeInMillis());

						timeView.setText(timeString + " " + dateString);
					}
					else {
						timeTitleView.setVisibility(View.GONE);
						timeView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView(Bundle state) {
		// Views and the application come from the activity, so nothing is set up while the
		// fragment is detached.
		if (getActivity() == null) {
			return;
		}

		try {
		app = (CyriDorAppBase) getActivity().getApplication();
		app.getPaymentMethodManager().addListener(this);
		
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button moves on with action 1 and no target page.
				forwardAction(1, null);
			}
		});

		// Hidden here, although updateViews later changes the right button's text and background
		// fields.
		getRightButton().setVisibility(View.INVISIBLE);

		providerNameView = (TextView) getActivity().findViewById(R.id.providerNameTextView);

		phoneNumberLayout = (LinearLayout) getActivity().findViewById(R.id.phoneNumberLinearLayout);
		phoneNumberView = (TextView) getActivity().findViewById(R.id.phoneNumberTextView);

		priceTitleView = (TextView) getActivity().findViewById(R.id.priceTitleTextView);
		// Upper-cases whatever title the layout supplies; updateViews later replaces it with an
		// upper-cased price or estimate title.
		String caps = priceTitleView.getText().toString();
		caps = caps.toUpperCase();
		priceTitleView.setText(caps);
		
		priceView = (TextView) getActivity().findViewById(R.id.priceTextView);
		timeTitleView = (TextView) getActivity().findViewById(R.id.timeTitleTextView);
		timeView = (TextView) getActivity().findViewById(R.id.timeTextView);

		normalLayout = (LinearLayout) getActivity().findViewById(R.id.normalLinearLayout);
		outsideServiceAreaLayout = (LinearLayout) getActivity().findViewById(R.id.outsideServiceAreaLinearLayout);

		bookingRequest = app.getRoutePlanner().getRouteData();
		
		companyRequestsLayout = (LinearLayout) getActivity().findViewById(R.id.companyRequestsLinearLayout);
		// Shows the field for a requirement already found; refreshRide at the end of this method
		// also shows it when it sets the flag.
		if(flightNumberRequired)
			companyRequestsLayout.setVisibility(View.VISIBLE);
		
		flightNumberEdit = (EditText) getActivity().findViewById(R.id.flightNumEditText);
		
		pickupView = (TextView) getActivity().findViewById(R.id.pickupTextView);
		destinationView = (TextView) getActivity().findViewById(R.id.destinationTextView);
		
		errorLayout = (LinearLayout) getActivity().findViewById(R.id.errorLinearLayout);
		errorView = (TextView) getActivity().findViewById(R.id.errorTextView);
		emailTitleView = (TextView) getActivity().findViewById(R.id.emailTitleTextView);
		emailView = (TextView) getActivity().findViewById(R.id.emailTextView);
		
		callButton = (Button) getActivity().findViewById(R.id.callButton);
		// Sends the same fare request as the call path of the pre-book button, and dials only when
		// the live-call debug setting is on.
		callButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				CyriDorAppBase appContext = (CyriDorAppBase) getActivity().getApplicationContext();
				StopHolder pickup = appContext.getRoutePlanner().getStop(0);
				StopHolder destination = appContext.getRoutePlanner().getStop(1);
				appContext.getFareQueryManager().sendFareRequest(pickup, destination, ride, requestedOption, requestedVehicleType);
				
				if(app.getStorePreferences().debugSettings.isLiveCall())
					callNumber(ride.number);				
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so only its OK button closes the dialog.
		builder.setMessage(R.string.payment_no_other_payment_options).setCancelable(false)
				.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		noPaymentMethodDialog = builder.create();

		preBookButton = (Button) getActivity().findViewById(R.id.preBookButton);
		preBookButton.setOnClickListener(preBookClickListener);
		
		// These registrations pair with the removals in onDestroy.
		app.getFareQueryManager().addListener(this);
		app.getRoutePlanner().addListener(this);
		app.getRoutePlanner().getNavigator().addListener(this);

		// Draws once with the current state, then refreshRide picks the fare option and redraws.
		// Every view field must already be found by this point.
		updateViews();
		refreshRide();

		updatePreBookButton();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a demo vehicle configured, the provider whose index equals demoVehicleIdx is searched
	 * among the fare items. If several match, the last one wins; if none matches, the state
	 * becomes out of service area. Otherwise the static lastRideId is used and is always treated
	 * as found.
	 */
	private void refreshRide() {
		boolean found;
		if (AppConfig.hasDemoVehicle && AppConfig.demoVehicleIdx != -1) {
			found = false;
			for (FareOption r : app.getFareQueryManager().getState().getItems()) {
				if (r.provider.index == AppConfig.demoVehicleIdx) {
					rideId = r.provider.id;
					found = true;
				}
			}
		} else {
			rideId = NewRideFragmentActivity.lastRideId;
			found = true;
		}
		
		if (found) {
			// findFare can return null, and the state still becomes INITIAL; updateViews then
			// skips the provider fields.
			rideState = app.getFareQueryManager().findFare(rideId);
			if (rideState != null) {
				// Bookable means a non-zero districtId and a positive processor, and the payment
				// manager gets this value only when AppConfig.hasBooking is on, otherwise false.
				boolean isBookable = rideState.provider.districtId != 0 && rideState.processor > 0;
				ArrayList<DriverInfo> drivers = app.getSession().getAccountsByCompany(rideState.provider.districtId);
				app.getPaymentMethodManager().updateAccounts(rideState.provider.districtId, AppConfig.hasBooking ? isBookable : false, drivers);
				ride = rideState.provider;
				
				if (rideState.requirements != null) {
					for (Option option : rideState.requirements) {
						if (option instanceof TypedOption) {
							TypedOption typedOption = (TypedOption)option;
							if (bookingRequest.isActive()) {
								// Only for an active booking request, a typed requirement with
								// data "flight" and note "from" or "to" demands a flight number
								// and shows the entry field.
								if (typedOption.data.equals("flight") && (typedOption.note.equals("from") || typedOption.note.equals("to"))) {
									flightNumberRequired = true;
									companyRequestsLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
			
			setState(STATE_INITIAL);
		} else {
			setState(STATE_OUT_OF_SERVICE_AREA);
		}
	}

	@Override
	public void onQueryReset() {
		refreshRide();
	}

	@Override
	public void onRouteChanged() {
		refreshRide();
	}

	@Override
	public void onProvidersReceived() {
		refreshRide();
	}

	@Override
	public void onAddJobFailed(int error) {
		// Clears the payment choice so the next attempt has to confirm one again; the code is kept
		// for the FAILED branch of updateViews.
		app.getPaymentMethodManager().clearSelection();
		
		errorCode = error;
		setState(STATE_FAILED);
	}

	@Override
	public void onJobAdded(long rideId) {
		// Captured before the reset below, from the request that was just booked.
		NewRideFragmentActivity.autoAdvance = bookingRequest.isActive();

		bookingRequest.reset();
		
		app.getPaymentMethodManager().clearSelection();
		
		// Clears the saved route and both stops so the next ride starts empty, then COMPLETED
		// records the job and navigates back.
		app.getRoutePlanner().clearSaved();
		app.getRoutePlanner().setStop(null, 0);
		app.getRoutePlanner().setStop(null, 1);
		
		selectedRideId = rideId;
		
		setState(STATE_COMPLETED);
	}

	@Override
	public void onFailed() {
		refreshRide();
	}

	@Override
	public void onStateChanged(int state) {
		refreshRide();
	}

	@Override
	public void onPaymentEvent(PaymentEvent event) {
		switch (event) {
		// A confirmed choice replays the pre-book click, so the booking goes on after the payment
		// screen, but only when both the option and the method are set.
		case CONFIRMED_SELECTED_PAYMENT_METHOD:
			PaymentOption payment = app.getPaymentMethodManager().getSelectedOption();
			PaymentMethod paymentMethod = app.getPaymentMethodManager().getSelectedMethod();
			if (payment != null && paymentMethod != null) {
				preBookClickListener.onClick(preBookButton);
			}
			break;

		case CLEARED_SELECTED_PAYMENT_METHOD:
			updatePreBookButton();
			break;
		}
	}

	/**
	 * Runs both for button taps and for confirmed payment events.
	 */
	private View.OnClickListener preBookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateServiceArea()) {
				boolean isLoggedIn = app.getSession().isLoggedIn();

				// A provider with districtId 0 cannot be booked here, so the code sends a fare
				// request and places a call only when the live-call debug setting is on.
				if (rideState.provider.districtId == 0) {
					CyriDorAppBase appContext = (CyriDorAppBase) getActivity().getApplicationContext();
					StopHolder pickup = appContext.getRoutePlanner().getStop(0);
					StopHolder destination = appContext.getRoutePlanner().getStop(1);
					appContext.getFareQueryManager().sendFareRequest(pickup, destination, ride, requestedOption, requestedVehicleType);
					
					if(app.getStorePreferences().debugSettings.isLiveCall())
						callNumber(ride.number);
					return; // just make call, no payment process
				}

				if (isLoggedIn) {
					// When verification is required and the phone status is 0, the click does
					// nothing and shows no message.
					if (AppConfig.verificationRequired && app.getSession().getProfile().phoneStatus == 0) {
						return;
					}
					
					// The raw text must be longer than two characters, so "AB" is refused and
					// "AB1" is accepted; submitBooking trims the text before using it.
					if(flightNumberRequired && flightNumberEdit.getText().length() <= 2) {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.flight_number_required), Toast.LENGTH_LONG).show();
					} 
					else if (!app.getRoutePlanner().getStop(1).hasNode() || app.getRoutePlanner().getNavigator().getState() != RouteResolver.ROUTING) {
						PaymentOption selectedPaymentOption = app.getPaymentMethodManager().getSelectedOption();
						PaymentMethod selectedPaymentMethod = app.getPaymentMethodManager().getSelectedMethod();

						// A payment counts as valid when it is confirmed, both the option and the
						// method are set, and for CARD a valid card exists for this district and
						// processor.
						boolean hasValidPaymentOption = app.getPaymentMethodManager().isConfirmed() && selectedPaymentOption != null && selectedPaymentMethod != null
								&& (selectedPaymentMethod != PaymentMethod.CARD || app.getCardPayManager().hasValidCard(rideState.provider.districtId, rideState.processor));

						if (hasValidPaymentOption) {
							submitBooking();
						} else {

							Context context = getActivity();
							Intent intent = new Intent(context, PaymentMethodActivity.class);

							// Otherwise the payment screen opens with the district, provider index
							// and processor; "register" is true when no valid card exists for
							// them.
							intent.putExtra("register", !app.getCardPayManager().hasValidCard(rideState.provider.districtId, rideState.processor));
							intent.putExtra("cid", rideState.provider.districtId);
							intent.putExtra("pidx", rideState.provider.index);
							intent.putExtra("processor", rideState.processor);
							context.startActivity(intent);
						}
					}
				} else {
					// A signed-out user is sent to the outer page, and the sign-in toast appears
					// only if any payment methods exist.
					if (app.getPaymentMethodManager().getMethodTotal() > 0)
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();
					forwardAction(0, getOuterFragment());
				}

			}
		}

	};

	/**
	 * ACTION_CALL dials at once without a confirmation screen; Android requires the CALL_PHONE
	 * permission for it.
	 */
	public void callNumber(String number) {
		String uri = "tel:" + number;
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}
	
	@Override
	public void onComplete() {
		refreshRide();
	}

	/**
	 * Nothing is saved, so after a restore the screen is rebuilt from the shared app state: the
	 * route planner, the fare manager and the static fields.
	 */
	@Override
	public Bundle saveState() {
		return new Bundle();
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		setPendingState(savedInstanceState);
		initView(savedInstanceState);
	}

	public void setInnerFragment(NavigationPage f) {
		innerFragment = f;
	}

	public void setOuterFragment(NavigationPage f) {
		outerFragment = f;
	}

	public NavigationPage getOuterFragment() {
		return outerFragment;
	}
	
	/**
	 * Refuses with a short toast while in the out-of-service-area state; the pre-book path checks
	 * this first.
	 */
	public boolean validateServiceArea() {
		if (state == STATE_OUT_OF_SERVICE_AREA) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.must_be_inside_service_area), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onFaresChanged() {
		refreshRide();
	}

	public void submitBooking() {
		try {
			// Builds the job from the navigator's route, the stop descriptions, the provider and
			// the booking request, then sends it with a card payload when CARD is selected.
			RoutedJob job = RoutedJob.createEmpty();
			job.route = app.getRoutePlanner().getNavigator().getRoute();

			StopHolder pickupStop = app.getRoutePlanner().getStop(0);
			StopHolder destinationStop = app.getRoutePlanner().getStop(1);
			
			// Stops with a node replace the route's address texts with their one-line
			// descriptions, as updateViews shows them.
			if (pickupStop.hasNode()) {
				job.route.fromText = pickupStop.describeNode().replace("\n", ", ");
			}

			if (destinationStop.hasNode()) {
				job.route.toText = destinationStop.describeNode().replace("\n", ", ");
			}
			
			/* if no destination then set no route because otherwise it sends the pickup address as the destination address */
			if (app.getRoutePlanner().getNavigator().getToAddress() == null) {
				app.getRoutePlanner().getNavigator().getRoute().routePoints.clear();
			}

			job.companyId = ride.districtId;

			job.account.tcat = 18;
			
			// The tags JSON has this shape, e.g.
			// {"passengers":..,"bags":..,"pidx":..,"pname":..,"nodes":{"from":{"flight":"AB123"}}};
			// the flight number always goes under "from", and "nodes" is left out when the trimmed
			// entry is empty.
			JSONObject o = new JSONObject();

			o.put("passengers", bookingRequest.mode);
			o.put("bags", bookingRequest.index);
			
			o.put("pidx", ride.index);
			o.put("pname", ride.name); 
			
			String flightNum = flightNumberEdit.getText().toString().trim();
			
			if(flightNum.length() > 0) {
				JSONObject fornm = new JSONObject();
				JSONObject njson = new JSONObject();
				njson.put("flight", flightNum);
				
				fornm.put("from", njson);
				
				o.put("nodes", fornm);
			}
			 

			job.extra.tags = o.toString();
			job.extra.info = bookingRequest.text;

			// The vehicle type is set only when the request names a provider with a non-zero id.
			if (bookingRequest.provider != null && bookingRequest.provider.id != 0) {
				job.extra.vtype = bookingRequest.provider.id;
			}

			job.extra.reference = bookingRequest.label;
			job.extra.project = bookingRequest.hint;
			job.extra.costCode = bookingRequest.note;

			// getSelectedOption() is called without a null check here; when the option carries an
			// account, payw becomes 0x0A for BILL and 0 for every other method.
			if (app.getPaymentMethodManager().getSelectedOption().getAccount() != null) {
				if (app.getPaymentMethodManager().getSelectedMethod() != PaymentMethod.BILL) {
					job.extra.payw = 0;
				} else {
					job.extra.payw = 0x0A;
				}
			}

			JSONObject a = job.toJson();
			a.put("when_text", bookingRequest.formatDate());

			// The account's JSON goes with the job as "accextra" only when the option has an
			// account.
			if (app.getPaymentMethodManager().getSelectedOption().getAccount() != null) {
				a.put("accextra", app.getPaymentMethodManager().getSelectedOption().getAccount().toJson());
			}

			JSONObject payload = null;

			// Only card payments get a payload: the notification data, the type "card", the id of
			// the valid card for this district and processor, and the processor.
			if (app.getPaymentMethodManager().getSelectedMethod() == PaymentMethod.CARD) {
				payload = new JSONObject();
				app.getGcmRegistrar();
				payload.put("notify", GcmRegistrar.toJson());
				payload.put("type", "card");
				payload.put("card_id", app.getCardPayManager().findValidCard(ride.districtId, rideState.processor).id);
				payload.put("processor", rideState.processor);
			}

			// This fragment is passed as the callback, so the result arrives in onJobAdded or
			// onAddJobFailed.
			app.getJobController().requestAddJob(a, payload, this);

			// The progress dialog shows until onJobAdded or onAddJobFailed moves the state to
			// COMPLETED or FAILED.
			setState(STATE_SUBMITTING);

		} catch (JSONException e) {
			// A JSON failure is only logged and the state is not changed, so no progress dialog
			// opens.
			e.printStackTrace();
		}

	}
}
