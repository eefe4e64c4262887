package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Sign-in button handler. It is visible only while logged out.
 */
final class CyriDorBase$8
	implements android.view.View.OnClickListener
{

	CyriDorBase$8(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View view)
{
		android.content.Intent i = new android.content.Intent(base, com.cyridor.app.base.activity.SignInFragmentActivity.class);	
		base.startActivity(i);
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
