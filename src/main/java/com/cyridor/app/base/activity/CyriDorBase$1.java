package com.cyridor.app.base.activity;

import android.view.View;

/**
 * New-ride button handler.
 */
final class CyriDorBase$1
	implements android.view.View.OnClickListener
{

	CyriDorBase$1(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View view)
{
		// Booking state is prepared before the new-ride screen starts.
		base.app.getBookingManager().restoreEnd();
		
		android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.NewRideFragmentActivity.class);
		base.startActivity(intent);
		// The slide animation runs only when view_animations is true.
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
