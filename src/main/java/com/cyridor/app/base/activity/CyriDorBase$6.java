package com.cyridor.app.base.activity;

import android.net.Uri;
import android.view.View;

/**
 * Promotions button handler. It is attached only when promotions_url is non-empty.
 */
final class CyriDorBase$6
	implements android.view.View.OnClickListener
{

	CyriDorBase$6(CyriDorBase taxicallerbase)
	{
		this.base = taxicallerbase;
	}

	@Override
	public final void onClick(View view)
{
		String promotionsUrl = this.base.getResources().getString(com.cyridor.bluegrass.app.R.string.promotions_url);
		android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(promotionsUrl));
		// Throws ActivityNotFoundException if no app can view the URL.
		base.startActivity(intent);
		if(base.getResources().getBoolean(com.cyridor.bluegrass.app.R.bool.view_animations))
			base.overridePendingTransition(com.cyridor.bluegrass.app.R.anim.slide_in_right, com.cyridor.bluegrass.app.R.anim.slide_out_left);
	}

	final CyriDorBase base;
}
