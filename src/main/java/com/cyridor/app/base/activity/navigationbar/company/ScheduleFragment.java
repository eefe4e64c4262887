/*
 * Lets the user choose an immediate or a scheduled pickup and edit the scheduled date and time.
 * initView looks up the widgets through the activity, wires the radio group, edit buttons and
 * labels, and reads the shared DateSelection from the route planner into timing. The picker
 * listeners write fields straight into that calendar and then call refreshTimeLabels, so initView
 * must have run first or timing and the labels are null. saveState keeps only the millis, and
 * restoreState hands them back through initView.
 */
package com.cyridor.app.base.activity.navigationbar.company;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.base.activity.navigationbar.pickers.DatePickerFragment;
import com.cyridor.app.base.activity.navigationbar.pickers.TimePickerFragment;
import com.cyridor.bluegrass.app.R;
import com.cyridor.datatypes.DateSelection;
import com.cyridor.timing.TimeFormat;

import java.util.Calendar;

/**
 * Step of the navigation flow where the user picks a pickup of now or later. The time is edited in
 * place on the DateSelection held by the booking manager, so changes outlive this fragment.
 */
@SuppressLint("SimpleDateFormat")
public final class ScheduleFragment extends NavigationPage {
	private RadioGroup whenRadioGroup;
	private RadioButton nowRadioButton;
	private RadioButton laterRadioButton;
	private TextView dateText;
	private TextView timeText;
	private Button dateEditButton;
	private Button timeEditButton;
	FrameLayout dateFrame;
	FrameLayout timeFrame;
	DateSelection timing;

	/**
	 * Filled from a brand resource in initView; when true the state is forced to 1 and the whole
	 * now/later group is hidden.
	 */
	boolean asapDisabled = false;
	private CyriDorAppBase app;

	public ScheduleFragment() {
		super(R.string.Date_and_time, R.string.back, R.string.next, R.drawable.button_gray, R.drawable.button_blue,
				R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right, true, true,
				true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the widgets are later found through
		// getActivity().findViewById, not through v.
		View v = inflater.inflate(R.layout.fragment_new_ride_when, null);
		return v;
	}

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Only year, month and day change, so the chosen hour and minute survive; the picker month is
	 * zero-based like Calendar.MONTH and is passed through as is.
	 */
	private OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			timing.calendar.set(Calendar.YEAR, year);
			timing.calendar.set(Calendar.MONTH, month);
			timing.calendar.set(Calendar.DAY_OF_MONTH, day);
			TimeFormat.timeFormat.setCalendar((Calendar) timing.calendar.clone());
			refreshTimeLabels();
		}
	};

	/**
	 * Only hour and minute change; the date part stays as picked before.
	 */
	private OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			timing.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			timing.calendar.set(Calendar.MINUTE, minute);
			TimeFormat.dateFormat.setCalendar((Calendar) timing.calendar.clone());
			refreshTimeLabels();
		}
	};

	/**
	 * Both labels format the same instant, so they always reflect the calendar after any edit.
	 */
	public void refreshTimeLabels() {
		dateText.setText(TimeFormat.formatDate(timing.calendar.getTimeInMillis()));
		timeText.setText(TimeFormat.formatTime(timing.calendar.getTimeInMillis()));
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// A detached fragment has no activity to find views in, so setup is skipped.
		if (getActivity() == null) {
			return;
		}
		try {
			app = ((CyriDorAppBase) getActivity().getApplication());
			// All later edits mutate this shared object, which is why they outlive the fragment.
			timing = app.getRoutePlanner().getRouteData();
			
			getLeftButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					forwardAction(1, null);
				}

			});

			getRightButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isEnabled();
					forwardAction(0, getPrevious());
				}

			});

			// State 1 is the same value the later button sets, so a brand without ASAP always
			// starts as a scheduled ride.
			asapDisabled = getActivity().getResources().getBoolean(R.bool.brand_asap_disabled);
			if (asapDisabled) {
				timing.setState(1);
			}
			// Keep the pickup time at least 15 minutes ahead
			if (timing.calendar.getTimeInMillis() < System.currentTimeMillis() + 1000 * 60 * 15) {
				// Example: with the stored time 5 minutes from now, 1000 * 60 * 15 = 900000 ms is
				// added to the current time and the pickup moves to now plus 15 minutes; a time
				// already further ahead is kept.
				timing.calendar.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 15);
				
			}

			nowRadioButton = (RadioButton) getActivity().findViewById(R.id.nowRadioButton);
			laterRadioButton = (RadioButton) getActivity().findViewById(R.id.laterRadioButton);

			// An active selection means later, so the two buttons start in opposite states.
			nowRadioButton.setChecked(!timing.isActive());
			laterRadioButton.setChecked(timing.isActive());

			if (asapDisabled) {
				nowRadioButton.setEnabled(false);
				nowRadioButton.setChecked(false);
				laterRadioButton.setChecked(true);
			}

			dateText = (TextView) getActivity().findViewById(R.id.dateTextView);
			timeText = (TextView) getActivity().findViewById(R.id.timeTextView);

			dateFrame = (FrameLayout) getActivity().findViewById(R.id.dateFrameLayout);
			timeFrame = (FrameLayout) getActivity().findViewById(R.id.timeFrameLayout);

			// The frames are only made visible here; this block does not hide them.
			if (laterRadioButton.isChecked()) {
				dateFrame.setVisibility(View.VISIBLE);
				timeFrame.setVisibility(View.VISIBLE);
			}

			whenRadioGroup = (RadioGroup) getActivity().findViewById(R.id.whenRadioGroup);
			// Hides the group rather than each button, so neither choice can be changed.
			whenRadioGroup.setVisibility(asapDisabled ? RadioButton.GONE : RadioButton.VISIBLE);
			whenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.nowRadioButton:
						timing.setState(0);
						dateFrame.setVisibility(View.GONE);
						timeFrame.setVisibility(View.GONE);
						break;
					case R.id.laterRadioButton:
						timing.setState(1);
						// Choosing later discards any picked time and resets to now plus 1800000
						// ms (30 minutes), which already clears the 15-minute floor.
						timing.calendar.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 30);
						dateFrame.setVisibility(View.VISIBLE);
						timeFrame.setVisibility(View.VISIBLE);
						break;
					}
					// Runs for both choices, so labels stay current even when the frames are
					// hidden.
					refreshTimeLabels();
				}
			});

			dateEditButton = (Button) getActivity().findViewById(R.id.dateEditButton);
			dateEditButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
			// The label and the edit button open the same picker.
			dateText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});

			timeEditButton = (Button) getActivity().findViewById(R.id.timeEditButton);
			timeEditButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showTimePicker();
				}
			});
			timeText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showTimePicker();
				}
			});
			// The saved millis are applied after the 15-minute floor, so a restored time is not
			// pushed forward by this call.
			if (savedInstanceState != null) {
				timing.calendar.setTimeInMillis(savedInstanceState.getLong("calendarTimeLong"));
			}
			refreshTimeLabels();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void showDatePicker() {
		DatePickerFragment datePicker = new DatePickerFragment();
		// The dialog starts at the current calendar value instead of today.
		datePicker.setDate(timing.calendar);
		datePicker.setOnDateSetListener(dateListener);
		datePicker.show(getActivity().getSupportFragmentManager(), "Date Picker");
	}

	public void showTimePicker() {
		TimePickerFragment timePicker = new TimePickerFragment();
		timePicker.setTime(timing.calendar);
		timePicker.setOnTimeSetListener(timeListener);
		timePicker.show(getActivity().getSupportFragmentManager(), "Time Picker");
	}

	@Override
	public void restoreState(Bundle rss) {
		// Restores through the full initView so listeners and views are bound again.
		setPendingState(rss);
		initView(rss);
	}

	@Override
	public Bundle saveState() {
		// Only the time in millis is kept; the now/later state is read back from DateSelection.
		Bundle rs = new Bundle();
		// The key must match the one read in initView.
		rs.putLong("calendarTimeLong", timing.calendar.getTimeInMillis());
		return rs;
	}
}
