package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Quick-ride button handler. It is attached only when hideQuickRide is false.
 */
final class CyriDorBase$4
	implements android.view.View.OnClickListener
{

	CyriDorBase$4(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View v)
{
     // Quick-ride booking state is prepared before the hail screen opens.
     base.app.getBookingManager().stashEnd();

	// Uses the same choice between hail screens as onCreate, and resets the shared map state the
	// same way.
	if(com.cyridor.app.base.AppConfig.alternativeHailView)
	{
		com.cyridor.map2.MapState.lastCameraChange = 0L;
		com.cyridor.map2.MapState.camera = null;
		final android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.AlternativeHailActivity.class);
		base.startActivity(intent);
	} else
	{
		com.cyridor.map2.MapState.lastCameraChange = 0L;
		com.cyridor.map2.MapState.camera = null;
		final android.content.Intent intent1 = new android.content.Intent(base, com.cyridor.app.base.activity.HailActivity.class);
		base.startActivity(intent1);
	}
	// Applies to whichever hail screen was started.
	if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
		base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
