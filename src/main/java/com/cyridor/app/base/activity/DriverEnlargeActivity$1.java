package com.cyridor.app.base.activity;

import android.view.View;

/**
 * Any click on the root layout closes the page.
 */
final class DriverEnlargeActivity$1 implements View.OnClickListener
{
	
	DriverEnlargeActivity$1(DriverEnlargeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
	
	final DriverEnlargeActivity activity;
}
