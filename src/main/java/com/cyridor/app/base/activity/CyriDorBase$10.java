package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Profile button handler. Opens profile editing, sliding from the right when view_animations is
 * true.
 */
final class CyriDorBase$10
	implements android.view.View.OnClickListener
{

	CyriDorBase$10(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View view)
{
		android.content.Intent intent = new android.content.Intent(base, com.cyridor.app.base.activity.UpdateProfileFragmentActivity.class);
		base.startActivity(intent);
	if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
		base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
