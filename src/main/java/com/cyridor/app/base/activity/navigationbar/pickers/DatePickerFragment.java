/*
 * Shows a date picker dialog seeded with a stored year, month and day. The date comes from a
 * Calendar through setDate or from a Bundle through setArguments, and whichever runs last wins.
 * The listener must be set before the dialog is created.
 */
package com.cyridor.app.base.activity.navigationbar.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;

    public final void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    private int day;

    private int month;

    private int year;

    public final void setDate(Calendar date) {
        year = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog expects the same, so it is stored
        // unchanged.
        month = date.get(Calendar.MONTH);
        day = date.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public final Dialog onCreateDialog(Bundle object) {
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }

    @Override
    public final void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Bundle.getInt returns 0 for a missing key, so a bundle without these keys seeds year 0,
        // month 0, day 0.
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        day = bundle.getInt("day");
    }
}
