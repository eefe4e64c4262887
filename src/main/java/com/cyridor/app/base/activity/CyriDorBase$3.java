package com.cyridor.app.base.activity;

import android.content.DialogInterface;

/**
 * OK handler of the new-version alert. It only closes the alert.
 */
final class CyriDorBase$3
	implements android.content.DialogInterface.OnClickListener
{

	CyriDorBase$3(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
{
        dialog.cancel();
	}

	final CyriDorBase base;
}
