/*
 * Holds the state of a date choice together with display text and an optional provider. formatDate
 * yields text only while the selection is active (state 1). reset restores the defaults but keeps
 * label, hint and note.
 */
package com.cyridor.datatypes;

import android.annotation.SuppressLint;

import com.cyridor.app.account.VehicleTypeInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public final class DateSelection {

	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat dateFormat 	= new SimpleDateFormat("dd/MM/yyyy HH:mm");

	int state					= 0;
	public int mode				= 1;
	public int index 			= 0;
	public String text 			= "";
	public VehicleTypeInfo provider 	= null;
	public int count 			= 0;
	public String label 		= "";
	public String hint			= "";
	public String note			= "";
	public Calendar calendar 	= Calendar.getInstance();

	public final void setState(final int state){
		this.state = state;
	}

	public final boolean isActive() {
		if (this.state == 1) {
			return true;
		}
		return false;
	}

	public final String formatDate(){
		String s = "";
		if ( this.isActive() ) {
			// Handing the calendar to the formatter makes it use that calendar's time zone for the
			// output.
			this.dateFormat.setCalendar(this.calendar);
			s = this.dateFormat.format( this.calendar.getTime() );

		}
		return s;
	}


	public final void reset() {
		this.calendar = Calendar.getInstance();
		this. state = 0;
		this.mode = 1;
		this.count = 0;
		this.provider = null;
		this.index = 0;
		this.text = "";
	}

}
