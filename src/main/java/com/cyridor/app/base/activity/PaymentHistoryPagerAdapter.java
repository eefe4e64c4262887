package com.cyridor.app.base.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.h;
import android.support.v4.app.j;

/**
 * Pager with three fixed pages, each a fragment held by the owning activity.
 */
public final class PaymentHistoryPagerAdapter extends
j {

	final PaymentHistoryFragmentActivity activity;
	public PaymentHistoryPagerAdapter(PaymentHistoryFragmentActivity paymentHistoryFragmentActivity,
			h fm) {
		super(fm);
		this.activity=paymentHistoryFragmentActivity;
	}

	@Override
	public Fragment a(int position) {
		// Positions outside 0..2 give null.
		switch (position) {
		case 0:

			return activity.cardPayHandler;
			
		case 1:

			return  activity.paymentsLoader;
		case 2:

			return  activity.receiptsLoader;
		}
		return null;
	}

	@Override
	public int b() {
		// Must match the three cases above; adding a page means changing both.
		return 3;
	}

	@Override
	public CharSequence b(int position) {
		return "OBJECT " + (position + 1);
	}

}
