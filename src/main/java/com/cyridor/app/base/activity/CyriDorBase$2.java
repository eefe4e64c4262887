package com.cyridor.app.base.activity;

import android.content.DialogInterface;

/**
 * Cancelling the sign-in progress dialog also cancels the login.
 */
final class CyriDorBase$2
	implements android.content.DialogInterface.OnCancelListener
{

	CyriDorBase$2(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		base.app.getSession().cancelLogin();
		
	}

	final CyriDorBase base;
}
