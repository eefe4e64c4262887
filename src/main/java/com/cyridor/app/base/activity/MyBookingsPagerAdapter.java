/*
 * Supplies the fragments for a two-page pager of bookings, active then closed, with the fragments
 * taken from the owning activity rather than created here.
 */
package com.cyridor.app.base.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MyBookingsPagerAdapter extends
		FragmentPagerAdapter {

	final MyBookingsFragmentActivity activity;
	public MyBookingsPagerAdapter(MyBookingsFragmentActivity myBookingsFragmentActivity,
			FragmentManager fm) {
		super(fm);
		this.activity=myBookingsFragmentActivity;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 is active bookings and 1 is closed bookings; any other position gives null.
		switch (position) {
		case 0:

			return activity.activeBookingsFragment;
			
		case 1:

			return  activity.closedBookingsFragment;
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are numbered from one, so position 0 is titled "OBJECT 1".
		return "OBJECT " + (position + 1);
	}

}
