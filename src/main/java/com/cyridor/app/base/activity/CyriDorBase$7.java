package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Call button handler. Attached only when phone_button_number is non-empty.
 */
final class CyriDorBase$7
	implements android.view.View.OnClickListener
{

	CyriDorBase$7(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View v)
{
		base.callNumber(base.getString(com.cyridor.bluegrass.app.R.string.phone_button_number));
	}

	final CyriDorBase base;
}
