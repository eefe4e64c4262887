package com.cyridor.app.base.activity;

import android.content.Intent;
import android.view.View;

/**
 * Settings button handler. It is attached only when showSettingsButton is set, and opens the card
 * menu.
 */
final class CyriDorBase$9
	implements android.view.View.OnClickListener
{

	CyriDorBase$9(CyriDorBase taxicallerbase) 
	{
		base = taxicallerbase;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(base, CardMenuFragmentActivity.class);
		base.startActivity(intent);
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
