/*
 * Shows the confirm page for a fare that was already picked and turns it into a booking request.
 * initView looks up the selected FareOption, finds its views, registers this page with the payment
 * manager, route planner and navigator, then draws the page through updateState and
 * updateRideDetails. A tap on the hail button runs clickListener. For a provider with district id
 * 0 it sends a fare request, which is the call path. Otherwise it checks sign-in, phone
 * verification, the flight number, routing and payment, then calls submitBooking or opens the
 * payment screen. submitBooking passes a job to the job controller with this page as callback, and
 * onJobAdded or onAddJobFailed then moves the page to state 2 or 3.
 */
package com.cyridor.app.base.activity.navigationbar.hail.confirm;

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

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.HailActivity;
import com.cyridor.app.base.activity.MyBookingsFragmentActivity;
import com.cyridor.app.base.activity.NewRideFragmentActivity;
import com.cyridor.app.base.activity.PaymentMethodActivity;
import com.cyridor.app.base.activity.RideTrackerActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.account.GcmRegistrar;
import com.cyridor.app.account.PaymentEvent;
import com.cyridor.app.account.PaymentListener;
import com.cyridor.app.account.PaymentMethod;
import com.cyridor.app.account.PaymentOption;
import com.cyridor.app.account.FareOption;
import com.cyridor.app.account.RouteListener;
import com.cyridor.app.account.JobCallback;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.bluegrass.app.R;
import com.cyridor.options.Option;
import com.cyridor.options.TypedOption;
import com.cyridor.datatypes.address.StopHolder;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.datatypes.Operator;
import com.cyridor.devicetracker.datatypes.DriverInfo;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.GeoPoint;
import com.cyridor.geocode.GeoUtils;
import com.cyridor.geocode.RouteObserver;
import com.cyridor.geocode.RouteResolver;
import com.cyridor.timing.TimeFormat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public final class HailConfirmFragment extends NavigationPage implements PaymentListener, RouteListener, JobCallback, RouteObserver  {

    /**
     * The hail button uses this listener, and onPaymentEvent also calls it directly once a payment
     * method is confirmed. A new payment choice therefore goes through the same checks again,
     * without a new tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isConfirmAvailable = isConfirmAvailable();
            boolean signInConfirm = app.getSession().isLoggedIn();

            // A district id of 0 skips booking and takes the call path at the bottom.
            // updateRideDetails hides the hail button for the same value.
            if (selectedFare.provider.districtId != 0) {

                // A user who is not signed in is sent to the page set through setNextFragment. The
                // sign-in toast appears first only when the payment manager reports at least one
                // method.
                if (!signInConfirm) {
                    if (app.getPaymentMethodManager().getMethodTotal() > 0) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();
                    }
                    forwardAction(0, getNextFragment());
                } else {
                    // Booking goes on only when AppConfig does not require verification or the
                    // profile's phone status is non-zero. In any other case the tap does nothing.
                    if (!AppConfig.verificationRequired || app.getSession().getProfile().phoneStatus != 0) {
                        // When the fare needs flight details, the field must hold more than two
                        // characters. For example, "AB" (length 2) shows the toast, while "AB1"
                        // goes on.
                        if (hasFlightInfo && flightNumberEditText.getText().length() <= 2) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.flight_number_required), Toast.LENGTH_LONG).show();
                        } else {
                            // The tap is ignored only while a destination node exists and the
                            // navigator is still ROUTING. With no destination node, the routing
                            // state is not checked.
                            if (!app.getRoutePlanner().getStop(1).hasNode() || app.getRoutePlanner().getNavigator().getState() != RouteResolver.ROUTING) {

                                final PaymentOption paymentOption = app.getPaymentMethodManager().getSelectedOption();
                                final PaymentMethod paymentType = app.getPaymentMethodManager().getSelectedMethod();
                                // A card payment is only submitted when a card is stored for this
                                // district and processor. Otherwise the payment screen opens, in register
                                // mode when no such card exists.
                                if (app.getPaymentMethodManager().isConfirmed() && paymentOption != null && paymentType != null && (paymentType != PaymentMethod.CARD || app.getCardPayManager().hasValidCard(selectedFare.provider.districtId, selectedFare.processor))) {
                                    submitBooking();

                                } else {

                                    Context context = getActivity();
                                    Intent payintent = new Intent(context, PaymentMethodActivity.class);
                                    // The extras carry the same district and processor that
                                    // hasValidCard was checked with, plus the provider index.
                                    payintent.putExtra("register", !app.getCardPayManager().hasValidCard(selectedFare.provider.districtId, selectedFare.processor));
                                    payintent.putExtra("cid", selectedFare.provider.districtId);
                                    payintent.putExtra("pidx", selectedFare.provider.index);
                                    payintent.putExtra("processor", selectedFare.processor);
                                    context.startActivity(payintent);

                                }
                            }
                        }
                    }
                }

            } else {

                // The call path does the same as the call button set up in initView. It sends a
                // fare request with stops 0 and 1 and this page's ride, passengers and callType.
                CyriDorAppBase myapp = (CyriDorAppBase) getActivity().getApplicationContext();
                StopHolder pickup = myapp.getRoutePlanner().getStop(0);
                StopHolder dest = myapp.getRoutePlanner().getStop(1);
                myapp.getFareQueryManager().sendFareRequest(pickup, dest, ride, passengers, callType);
                // The number is dialled only when the debug setting isLiveCall is on. Otherwise
                // only the fare request is sent.
                if (app.getStorePreferences().debugSettings.isLiveCall()) {
                    callPhone(ride.number);
                }
            }

        }
    };
    /**
     * Sent unchanged with each fare request, and -1 unless set from outside this class.
     */
    int passengers = -1;
    int callType = -1;
    Operator ride;
    /**
     * Set in initView from findFare. While it or ride is null, updateRideDetails fills in only the
     * addresses.
     */
    FareOption selectedFare;
    /**
     * Set in initView when an active booking's fare requires flight "from" or "to". It makes the
     * flight number field mandatory in clickListener.
     */
    boolean hasFlightInfo = false;
    private TextView providerNameView;
    private TextView phoneView;
    private LinearLayout phoneLayout;
    private Button hailButton;
    private Button callButton;
    private TextView priceTitleView, priceView;
    private TextView timeTitleView, timeView;
    private LinearLayout normalLayout;
    private LinearLayout outsideServiceAreaLayout;
    private LinearLayout companyRequestsLayout;
    private TextView pickupView;
    private TextView destinationView;
    private LinearLayout errorLayout;
    private TextView errorView;
    private TextView emailTitleView;
    private TextView emailView;
    private ProgressDialog progressDialog;
    private AlertDialog noPaymentDialog;
    private DateSelection bookingInfo;
    EditText flightNumberEditText;
    /**
     * Holds one of the values listed above updateState, or 0 at the start, which only redraws the
     * details.
     */
    private int state = 0;
    private NavigationPage nextFragment;
    private NavigationPage previousFragment;

    CyriDorAppBase app;

    /**
     * Holds the id passed to onJobAdded. State 2 navigates away only when this is non-zero.
     */
    private long pendingJobId;
    /**
     * Holds the id passed to findFare in initView, not a booked job. In single-provider mode it is
     * the provider id, and otherwise NewRideFragmentActivity.lastRideId.
     */
    private long jobId;
    /**
     * Stored by onAddJobFailed and read when state 3 is drawn.
     */
    private int errorCode;

    public HailConfirmFragment() {
        // Hands NavigationPage the button strings, two button drawables and the slide animations
        // for entering and leaving this page.
        super(R.string.confirm, R.string.back, -1, R.drawable.button_gray, R.drawable.button_blue,
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right,
                true,
                false,
                true);
    }

    /**
     * Every state change goes through here, so the page is redrawn straight away. Setting state
     * alone changes nothing on screen.
     */
    private void setStep(int nextStep) {
        state = nextStep;
        updateState();
    }

    public static boolean isConfirmAvailable() {
        return true;
    }

    /**
     * The button is disabled only when the manager's label equals the "no payment methods" string
     * exactly. Any other label leaves it enabled and shows that label.
     */
    private void updatePaymentButton() {
        hailButton.setEnabled(true);
        String buttonLabel = app.getPaymentMethodManager().getButtonLabel();
        if (buttonLabel.equals(getString(R.string.payment_no_payment_methods))) {
            hailButton.setEnabled(false);
        }
        hailButton.setText(buttonLabel);
    }

    // States: 1 submitting, 2 job added, 3 booking error, 4 outside service area
    private void updateState() {
        // Marks states in which the progress dialog should close: state 3 always, and state 2 only
        // with a non-zero job id.
        boolean jdone = false;

        // Each redraw hides the error block, and only state 3 shows it again. A failure message
        // therefore goes away when any later state is set.
        errorLayout.setVisibility(View.GONE);

        switch (state) {
            case 1:
                // The dialog is indeterminate and can be cancelled by the user. It stays open
                // until state 2 or 3 dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.Submitting_ppp), true, true);
                break;
            case 2:
                // The id is stored in the static field even when it is 0. That is the field the
                // tracker intent reads below.
                NewRideFragmentActivity.bookedJobId = pendingJobId;
                jdone = pendingJobId != 0;
                if (jdone) {
                    TrackedJob job = app.getJobController().getJobSession().getJob(pendingJobId);
                    if (job != null) {
                        app.getRecentLocations().addRecent(job.job.route.fromText, job.job.route.from);
                        if (job.job.route.to.isSet()) {
                            app.getRecentLocations().addRecent(job.job.route.toText, job.job.route.to);
                        }
                    }

                    // onJobAdded set autoAdvance from bookingInfo.isActive() before resetting it.
                    // An active booking time opens MyBookings with "new_booking", and otherwise
                    // the tracker opens for the job id.
                    if (!NewRideFragmentActivity.autoAdvance) {

                        Intent rintent = new Intent(getActivity(), RideTrackerActivity.class);
                        Bundle extras = new Bundle();
                        extras.putLong("jobid", NewRideFragmentActivity.bookedJobId);
                        rintent.putExtras(extras);
                        startActivity(rintent);

                    } else {
                        Intent rintent = new Intent(getActivity(), MyBookingsFragmentActivity.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("new_booking", true);
                        rintent.putExtras(extras);
                        startActivity(rintent);
                    }

                    // The activity is asked to finish, and forwardAction(-1, null) leaves this
                    // page.
                    HailActivity.finishRequested = true;
                    forwardAction(-1, null);
                }
                break;
            case 3:
                jdone = true;
                errorLayout.setVisibility(View.VISIBLE);
                // Only the bits in mask 0x0FFF0000 are looked up. For example, 0x12345678 gives
                // 0x02340000. When the mapper returns 0, the generic unknown-error text set on the
                // next line stays.
                int errorSp = StatusTextMapper.bookerErrorResId(errorCode & 0xFFF0000);
                errorView.setText(R.string.booker_error_unknown);
                if (errorSp != 0) {
                    errorView.setText(errorSp);
                }
                break;
            case 4:
                // Swaps the normal layout for the outside-service-area layout. In the shown states
                // nothing makes the normal layout visible again.
                normalLayout.setVisibility(View.GONE);
                outsideServiceAreaLayout.setVisibility(View.VISIBLE);
                break;

        }

        // Closes the dialog only if it is still showing, so a dialog the user has already
        // cancelled is left alone.
        if (jdone && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // State 2 hands off to another screen when a job id is set, and state 4 hides the layout
        // that the details fill, so neither redraws them.
        if (state != 2 && state != 4) {
            updateRideDetails();
        }
    }

    /**
     * Called from updateState, onStateChanged and onRouteChanged. It draws the addresses first,
     * then returns early if no fare or ride is known.
     */
    private void updateRideDetails() {

        Address pickup = app.getRoutePlanner().getNavigator().getFromAddress();
        Address dest = app.getRoutePlanner().getNavigator().getToAddress();
        StopHolder pickupPlace = app.getRoutePlanner().getStop(0);
        StopHolder destPlace = app.getRoutePlanner().getStop(1);

        if (pickup != null) {
            // A named place's description is preferred over the geocoded address, with its lines
            // joined by ", ". For example, "Main St\nTown" becomes "Main St, Town".
            if (pickupPlace.hasNode()) {
                pickupView.setText(pickupPlace.getNode().describe().replace("\n", ", "));
            } else {
                pickupView.setText(GeoUtils.joinAddressLines(pickup, ", "));
            }
        }

        // The destination row is only ever made visible here, never hidden again.
        if (dest != null) {
            if (destPlace.hasNode()) {
                destinationView.setText(destPlace.getNode().describe().replace("\n", ", "));
            } else {
                destinationView.setText(GeoUtils.joinAddressLines(dest, ", "));
            }
            destinationView.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.destinationTitleTextView).setVisibility(View.VISIBLE);
        }

        if (selectedFare == null || ride == null) {
            return;
        }

        providerNameView.setText(selectedFare.provider.name);

        if (ride.email != null && !ride.email.isEmpty()) {
            emailView.setText(ride.email);
            emailTitleView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
        } else {
            emailTitleView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }

        if (selectedFare.provider.districtId == 0) {
            hailButton.setVisibility(View.GONE);
        }

        // Card payment is offered only for a bookable district with a positive processor
        // value, and only when cards are enabled in the config.
        boolean credit_card = (selectedFare.provider.districtId != 0) && selectedFare.processor > 0;

        // Each redraw refreshes the payment manager's accounts for this district, together with
        // the card flag.
        ArrayList<DriverInfo> accounts = app.getSession().getAccountsByCompany(selectedFare.provider.districtId);
        app.getPaymentMethodManager().updateAccounts(selectedFare.provider.districtId, AppConfig.cardPaymentsEnabled ? credit_card : false, accounts);

        if (selectedFare.provider.number == null || selectedFare.provider.number.isEmpty()) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneView.setText(selectedFare.provider.number);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        if (selectedFare.fare != null && !AppConfig.hidePriceBeforeBooking) {

            // type 0 marks an estimate, shown with a "~" prefix, for example "~ USD 12.50". A
            // fixed price keeps a leading space, as in " USD 12.50".
            boolean isGuess = selectedFare.fare.type == 0;
            String sign = isGuess ? "~" : "";
            if (isGuess) {
                priceTitleView.setText(getString(R.string.estimated_price).toUpperCase());
            } else {
                priceTitleView.setText(getString(R.string.price).toUpperCase());
            }

            priceTitleView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            // Both the format call and toUpperCase use the default locale, which the class-level
            // SuppressLint allows. The decimal separator follows the device, as in "12,50".
            String priceText = String.format("%s %s %.2f", sign, selectedFare.fare.currency, selectedFare.fare.price);
            priceView.setText(priceText);

        } else {

            priceTitleView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
        }

        // The value is whole minutes until the slot time. Integer division truncates, so 150000 ms
        // gives 2, and a slot time that has already passed gives a negative number.
        long timeleft = 0;
        if (selectedFare.slot != null && !bookingInfo.isActive()) {
            timeTitleView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            timeleft = (selectedFare.slot.ewhen - app.getFareQueryManager().getState().getTimestamp()) / 1000 / 60;
            String timeText = getResources().getString(R.string.timeleft_in_text) + " " + String.valueOf(timeleft) + " " + getResources().getString(R.string.timeleft_min_text);
            timeView.setText(timeText);
        } else if (bookingInfo.isActive() && AppConfig.prebookingEnabled) {
            timeTitleView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            timeTitleView.setText(getResources().getString(R.string.When));
            timeView.setText(TimeFormat.formatTime(bookingInfo.calendar.getTimeInMillis()) + " " + TimeFormat.formatDate(bookingInfo.calendar.getTimeInMillis()));
        } else {
            timeTitleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onAddJobFailed(int errorCode) {
        this.errorCode = errorCode;
        app.getPaymentMethodManager().clearSelection();
        setStep(3);
    }

    @Override
    public void onJobAdded(long jobId) {

        // autoAdvance is read before reset(), so state 2 still knows whether this booking had an
        // active time.
        NewRideFragmentActivity.autoAdvance = bookingInfo.isActive();
        bookingInfo.reset();

        app.getPaymentMethodManager().clearSelection();
        // Clears the saved route and the destination stop, so the next booking starts without a
        // destination.
        app.getRoutePlanner().clearSaved();
        app.getRoutePlanner().setStop(null, 1);

        pendingJobId = jobId;
        setStep(2);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // With no activity attached, nothing is set up. All later setup is in one try block, and
        // an exception there is printed and skips the remaining steps.
        if (getActivity() == null) {
            return;
        }
        try {

            app = (CyriDorAppBase) getActivity().getApplication();
            // Paired with the removeListener calls in onDestroyView.
            app.getPaymentMethodManager().addListener(this);
            app.getRoutePlanner().addListener(this);
            app.getRoutePlanner().getNavigator().addListener(this);

            getLeftButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The left button leaves the page with forwardAction(1, null).
                    forwardAction(1, null);
                }
            });

            providerNameView = (TextView) getActivity().findViewById(R.id.providerNameTextView);
            phoneLayout = (LinearLayout) getActivity().findViewById(R.id.phoneNumberLinearLayout);
            phoneView = (TextView) getActivity().findViewById(R.id.phoneNumberTextView);

            priceTitleView = (TextView) getActivity().findViewById(R.id.priceTitleTextView);
            priceTitleView.setText(priceTitleView.getText().toString().toUpperCase());
            priceView = (TextView) getActivity().findViewById(R.id.priceTextView);

            timeTitleView = (TextView) getActivity().findViewById(R.id.timeTitleTextView);
            timeView = (TextView) getActivity().findViewById(R.id.timeTextView);
            normalLayout = (LinearLayout) getActivity().findViewById(R.id.normalLinearLayout);
            outsideServiceAreaLayout = (LinearLayout) getActivity().findViewById(R.id.outsideServiceAreaLinearLayout);

            // bookingInfo is the route planner's shared DateSelection. This page reads it for
            // display and submission, and onJobAdded resets it.
            bookingInfo = app.getRoutePlanner().getRouteData();

            // With prebooking disabled, the state is forced to 0 before any isActive check in this
            // page.
            if (!AppConfig.prebookingEnabled) {
                bookingInfo.setState(0);
            }

            companyRequestsLayout = (LinearLayout) getActivity().findViewById(R.id.companyRequestsLinearLayout);
            if (hasFlightInfo) {
                companyRequestsLayout.setVisibility(View.VISIBLE);
            }

            flightNumberEditText = (EditText) getActivity().findViewById(R.id.flightNumEditText);

            pickupView = (TextView) getActivity().findViewById(R.id.pickupTextView);
            destinationView = (TextView) getActivity().findViewById(R.id.destinationTextView);

            errorLayout = (LinearLayout) getActivity().findViewById(R.id.errorLinearLayout);
            errorView = (TextView) getActivity().findViewById(R.id.errorTextView);

            emailTitleView = (TextView) getActivity().findViewById(R.id.emailTitleTextView);
            emailView = (TextView) getActivity().findViewById(R.id.emailTextView);

            callButton = (Button) getActivity().findViewById(R.id.callButton);
            // Does the same fare request and optional live call as the call path in clickListener.
            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CyriDorAppBase myapp = (CyriDorAppBase) getActivity().getApplicationContext();
                    StopHolder pickup = myapp.getRoutePlanner().getStop(0);
                    StopHolder dest = myapp.getRoutePlanner().getStop(1);

                    myapp.getFareQueryManager().sendFareRequest(pickup, dest, ride, passengers, callType);
                    if (app.getStorePreferences().debugSettings.isLiveCall()) {
                        callPhone(ride.number);
                    }
                }
            });

            boolean ridef = false;

            // In single-provider mode the fare items are scanned for AppConfig.providerIndex, and
            // the last match wins. With no match, ridef stays false and the page shows state 4. In
            // other modes the last ride id is always used.
            if (AppConfig.singleProvider && AppConfig.providerIndex != -1) {
                for (FareOption job : app.getFareQueryManager().getState().getItems()) {
                    if (job.provider.index == AppConfig.providerIndex) {
                        ridef = true;
                        jobId = job.provider.id;
                    }
                }
            } else {
                ridef = true;
                jobId = NewRideFragmentActivity.lastRideId;
            }

            if (ridef) {
                // If findFare returns null, selectedFare and ride stay null, and the details show
                // only the addresses.
                selectedFare = app.getFareQueryManager().findFare(jobId);
                if (selectedFare != null) {
                    ride = selectedFare.provider;

                    if (selectedFare.requirements != null) {
                        for (Option opt : selectedFare.requirements) {
                            boolean isFrom = false;
                            if (opt instanceof TypedOption) {

                                TypedOption temp = (TypedOption) opt;
                                // A flight requirement counts only for an active booking time. The
                                // non-short-circuit | evaluates both note comparisons, and either
                                // "from" or "to" sets hasFlightInfo.
                                if (bookingInfo.isActive() && temp.data.equals("flight")) {
                                    isFrom = temp.note.equals("from");

                                    if (isFrom | temp.note.equals("to")) {
                                        hasFlightInfo = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                setStep(4);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Builds a dialog that cannot be cancelled, whose single OK button only closes it.
            builder.setMessage(R.string.payment_no_other_payment_options).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            noPaymentDialog = builder.create();

            hailButton = (Button) getActivity().findViewById(R.id.hailTaxiButton);
            // The hail button must be assigned before the calls below: updateRideDetails may hide
            // it, and updatePaymentButton sets its label and enabled state.
            hailButton.setOnClickListener(clickListener);

            updateState();
            updatePaymentButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentEvent(PaymentEvent paymentEvent) {

        // Only these two events are handled, and any other event is ignored. A confirmed selection
        // with both an option and a method replays the hail click.
        switch (paymentEvent) {
            case CLEARED_SELECTED_PAYMENT_METHOD:
                updatePaymentButton();
                break;
            case CONFIRMED_SELECTED_PAYMENT_METHOD:
                PaymentOption paymentOption = app.getPaymentMethodManager().getSelectedOption();
                PaymentMethod paymentType = app.getPaymentMethodManager().getSelectedMethod();

                if (paymentOption != null && paymentType != null) {

                    clickListener.onClick(hailButton);

                }
                break;
        }
    }

    public void callPhone(String phone) {
        // Builds a URI such as "tel:5551234". ACTION_CALL places the call directly, which on
        // Android needs the CALL_PHONE permission.
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onStateChanged(int activeState) {
        // The new state value is ignored, and the whole details block is redrawn.
        updateRideDetails();
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Applies the saved bundle, then runs the full initView again, including listener
        // registration.
        setPendingState(savedState);
        initView(savedState);
    }

    @Override
    public Bundle saveState() {
        // Nothing from this page is saved, so a restore rebuilds everything from the app's
        // managers.
        return new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's layout parameters from the XML are not applied.
        // initView later finds these views through the activity.
        View view = inflater.inflate(R.layout.fragment_hail_confirm, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the three listener registrations made in initView.
        app.getPaymentMethodManager().removeListener(this);
        app.getRoutePlanner().removeListener(this);
        app.getRoutePlanner().getNavigator().removeListener(this);
        super.onDestroyView();
    }

    public void setPreviousFragment(NavigationPage page) {
        previousFragment = page;
    }

    /**
     * Used by clickListener to send a user who is not signed in onward.
     */
    public NavigationPage getNextFragment() {
        return nextFragment;
    }

    public void setNextFragment(NavigationPage page) {
        nextFragment = page;
    }

    @Override
    public void onRouteChanged() {
        // A route change redraws the addresses and fare details.
        updateRideDetails();
    }

    /**
     * Builds the job from the navigator's route and bookingInfo, adds the payment details, and
     * hands everything to the job controller.
     */
    public void submitBooking() {

        try {

            RoutedJob creationJob = RoutedJob.createEmpty();
            creationJob.route = app.getRoutePlanner().getNavigator().getRoute();
            StopHolder pickup = app.getRoutePlanner().getStop(0);
            // A named pickup place replaces the route's fromText with its one-line description.
            if (pickup.hasNode()) {
                creationJob.route.fromText = pickup.getNode().describe().replace("\n", ", ");
            }

            // The destination is sent as the point 0.0, 0.0, with an empty list of route points.
            creationJob.route.to = new GeoPoint(0.0, 0.0);

            creationJob.route.routePoints = new ArrayList<>();

            creationJob.companyId = ride.districtId;
            creationJob.account.tcat = 18;

            // Provider index and name, the optional flight node, and the passenger and bag counts
            // all go into this object, which is sent as the tags string.
            JSONObject extrameta = new JSONObject();
            extrameta.put("pidx", ride.index);
            extrameta.put("pname", ride.name);
            String flightNum = flightNumberEditText.getText().toString().trim();

            // A non-empty flight number is sent as {"nodes":{"from":{"flight":"AB123"}}} inside
            // the tags JSON.
            if (flightNum.length() > 0) {
                JSONObject nodes = new JSONObject();
                JSONObject opt = new JSONObject();
                opt.put("flight", flightNum);
                nodes.put("from", opt);
                extrameta.put("nodes", nodes);
            }
            // With booking details enabled, the passenger count comes from bookingInfo.mode and
            // bags from bookingInfo.index. Otherwise 1 passenger and 0 bags are sent.
            if (AppConfig.bookingDetailsEnabled) {
                extrameta.put("passengers", bookingInfo.mode);
                extrameta.put("bags", bookingInfo.index);
            } else {
                extrameta.put("passengers", 1);
                extrameta.put("bags", 0);
            }

            creationJob.extra.tags = extrameta.toString();

            // A vehicle type id of 0 is not sent.
            if (bookingInfo.provider != null && bookingInfo.provider.id != 0) {
                creationJob.extra.vtype = bookingInfo.provider.id;
            }
            // Reference, project and cost code come from bookingInfo's label, hint and note.
            creationJob.extra.reference = bookingInfo.label;
            creationJob.extra.project = bookingInfo.hint;
            creationJob.extra.costCode = bookingInfo.note;

            if (AppConfig.bookingDetailsEnabled) {
                creationJob.extra.info = bookingInfo.text;
            } else {
                creationJob.extra.info = "";
            }

            // payw is set only when the selected option has an account: 10 for BILL, 0 for other
            // methods. Without an account it keeps the value from createEmpty.
            if (app.getPaymentMethodManager().getSelectedOption().getAccount() != null) {
                if (app.getPaymentMethodManager().getSelectedMethod() != PaymentMethod.BILL) {
                    creationJob.extra.payw = 0;
                } else {
                    creationJob.extra.payw = 10;
                }
            }

            // when_text and accextra are added at the top level of the job JSON, next to the
            // fields that toJson writes.
            JSONObject p = creationJob.toJson();
            if (AppConfig.prebookingEnabled) {
                p.put("when_text", bookingInfo.formatDate());
            }

            if (app.getPaymentMethodManager().getSelectedOption().getAccount() != null) {
                p.put("accextra", app.getPaymentMethodManager().getSelectedOption().getAccount().toJson());
            }

            // payMeta stays null for methods other than CARD, and requestAddJob receives it that
            // way.
            JSONObject payMeta = null;

            if (app.getPaymentMethodManager().getSelectedMethod() == PaymentMethod.CARD) {
                payMeta = new JSONObject();
                // The registrar is fetched before the static GcmRegistrar.toJson call, and its
                // return value is not kept.
                app.getGcmRegistrar();
                payMeta.put("notify", GcmRegistrar.toJson());
                payMeta.put("type", "card");
                // findValidCard is expected to return a card here, because the click path has already
                // checked hasValidCard for the same district and processor.
                payMeta.put("card_id", app.getCardPayManager().findValidCard(ride.districtId, selectedFare.processor).id);
                payMeta.put("processor", selectedFare.processor);
            }

            // This page is the callback, so onJobAdded or onAddJobFailed finishes the flow.
            app.getJobController().requestAddJob(p, payMeta, this);

            // The progress dialog opens after requestAddJob returns. onJobAdded or onAddJobFailed later
            // moves the page to state 2 or 3.
            setStep(1);

        } catch (JSONException ex) {
            // A JSON error is only printed. The booking is not sent, setStep(1) is not reached,
            // and no progress dialog opens.
            ex.printStackTrace();
        }
    }
}
