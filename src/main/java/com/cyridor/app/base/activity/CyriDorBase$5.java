package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Booked-rides button handler. It is reachable only when enabled, which happens when logged in.
 */
final class CyriDorBase$5
	implements android.view.View.OnClickListener
{

	CyriDorBase$5(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View view)
{
		android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.MyBookingsFragmentActivity.class);
	base.startActivity(intent);
	// Slides in from the bottom while the menu stays still.
	if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
		base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_bottom, com.cyridor.bluegrass.app.R.anim.still);
	}

	final CyriDorBase base;
}
