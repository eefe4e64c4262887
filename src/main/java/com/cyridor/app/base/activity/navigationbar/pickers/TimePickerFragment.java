/*
 * Shows a time picker dialog seeded with an hour and minute. These come from a Calendar through
 * setTime or from a Bundle through setArguments, and whichever runs last wins. The pick goes to
 * the listener set before the dialog is created.
 */
package com.cyridor.app.base.activity.navigationbar.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public final class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    public final void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    private int hour;

    private boolean is24Hour;

    private int minute;

    public final void setTime(Calendar time) {
        // HOUR_OF_DAY is 0 to 23, so 3 pm is stored as 15, the range TimePickerDialog takes.
        hour = time.get(Calendar.HOUR_OF_DAY);
        minute = time.get(Calendar.MINUTE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle object) {
        return new TimePickerDialog(getActivity(), listener, hour, minute, is24Hour);
    }

    @Override
    public final void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // A missing key reads as 0, so an empty bundle seeds midnight.
        hour = bundle.getInt("hour");
        minute = bundle.getInt("minute");
    }
}
