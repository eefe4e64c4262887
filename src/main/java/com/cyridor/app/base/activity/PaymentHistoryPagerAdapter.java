/*
 * Supplies the fragments for a three-page payment history pager: payments, receipts and failed
 * payments, in that order, all held by the owning activity.
 */
package com.cyridor.app.base.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class PaymentHistoryPagerAdapter extends
FragmentPagerAdapter {

	final PaymentHistoryFragmentActivity activity;
	public PaymentHistoryPagerAdapter(PaymentHistoryFragmentActivity paymentHistoryFragmentActivity,
			FragmentManager fm) {
		super(fm);
		this.activity=paymentHistoryFragmentActivity;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 2 give null, so this must agree with the count of 3 below.
		switch (position) {
		case 0:

			return activity.paymentsFragment;
			
		case 1:

			return  activity.receiptsFragment;
		case 2:

			return  activity.failedPaymentsFragment;
		}
		return null;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are numbered from one, so position 2 is titled "OBJECT 3".
		return "OBJECT " + (position + 1);
	}

}
