/*
 * Final page of the new-ride flow, shown after a booking. Its layout depends on
 * NewRideFragmentActivity.autoAdvance. Its buttons may first open the ride tracker or the bookings
 * list for NewRideFragmentActivity.bookedJobId, and each then ends the flow with forwardAction(-1,
 * null). It keeps no state of its own.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.activity.MyBookingsFragmentActivity;
import com.cyridor.app.base.activity.NewRideFragmentActivity;
import com.cyridor.app.base.activity.RideTrackerActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;

public final class NewRideSuccessFragment extends NavigationPage {

	/**
	 * Always true, so the booking checks below depend only on bookedJobId.
	 */
	public static boolean isBookingEnabled() {
		return true;
	}

	public NewRideSuccessFragment() {
		super(R.string.success, -1, -1, R.drawable.button_gray,
				R.drawable.button_green, R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right, false, false, true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		if (this.getActivity() != null) {
			try {
				// The track button is wired only when autoAdvance is false, the case in which
				// onCreateView inflates fragment_new_ride_success.
				if (NewRideFragmentActivity.autoAdvance == false) {
					this.getActivity().findViewById(R.id.trackRideButton)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									isBookingEnabled();
									// A bookedJobId of 0 means there is no job to track. The
									// flow still ends without opening the tracker.
									if (NewRideFragmentActivity.bookedJobId != 0L) {
										Intent intent = new Intent(
												getActivity(),
												RideTrackerActivity.class);
										Bundle b = new Bundle();
										b.putLong("jobid",
												NewRideFragmentActivity.bookedJobId);
										intent.putExtras(b);
										startActivity(intent);
									}
									forwardAction(-1, null);
								}
							});
				}

				this.getActivity().findViewById(R.id.bookedRidesButton)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Opens the bookings list, marked as a new booking, only when a
								// job id is set; the flow ends either way.
								if (isBookingEnabled()
										&& NewRideFragmentActivity.bookedJobId != 0) {
									Intent intent = new Intent(getActivity(),
											MyBookingsFragmentActivity.class);
									Bundle b = new Bundle();
									b.putBoolean("new_booking", true);
									intent.putExtras(b);
									startActivity(intent);
								}
								forwardAction(-1, null);
							}
						});

				this.getRightButton().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								isBookingEnabled();
								forwardAction(-1, null);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void restoreState(Bundle extras) {
		setPendingState(extras);
		initView(extras);
	}

	@Override
	public Bundle saveState() {
		// There is nothing to persist, so an empty bundle is returned.
		return new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The choice of layout must agree with the autoAdvance check in initView, which decides
		// whether trackRideButton gets a handler.
		return NewRideFragmentActivity.autoAdvance ? inflater.inflate(
				R.layout.fragment_new_future_ride_success, null) : inflater
				.inflate(R.layout.fragment_new_ride_success, null);
	}
}
