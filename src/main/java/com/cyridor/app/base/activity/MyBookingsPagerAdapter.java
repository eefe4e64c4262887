package com.cyridor.app.base.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.h;
import android.support.v4.app.j;

/**
 * Pager with two fixed pages, each a fragment the owning activity already holds.
 */
public final class MyBookingsPagerAdapter extends
		j {

	final MyBookingsFragmentActivity activity;
	public MyBookingsPagerAdapter(MyBookingsFragmentActivity myBookingsFragmentActivity,
			h fm) {
		super(fm);
		this.activity=myBookingsFragmentActivity;
	}

	@Override
	public Fragment a(int position) {
		// Positions outside 0..1 give null.
		switch (position) {
		case 0:

			return activity.activeLoader;
			
		case 1:

			return  activity.closedLoader;
		}
		return null;
	}

	@Override
	public int b() {
		// Must match the number of cases above.
		return 2;
	}

	@Override
	public CharSequence b(int position) {
		return "OBJECT " + (position + 1);
	}

}
