package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Sign-out button handler. Sign-out is left entirely to the session.
 */
final class CyriDorBase$11
	implements android.view.View.OnClickListener
{

	CyriDorBase$11(CyriDorBase taxicallerbase) {
		base = taxicallerbase;
	}

	@Override
	public final void onClick(View v) {
		base.app.getSession().logout();
	}

	final CyriDorBase base;
}
