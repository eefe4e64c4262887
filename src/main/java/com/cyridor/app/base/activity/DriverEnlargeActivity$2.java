package com.cyridor.app.base.activity;

import android.view.View;

import com.b.a.b.a.e;

/**
 * a() does nothing. b() is the only place fullImageLayout becomes visible.
 */
final class DriverEnlargeActivity$2 implements e
{
	
	DriverEnlargeActivity$2(DriverEnlargeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void a()
	{
		/* Do nothing currently */
	}
	
	@Override
	public final void b()
	{
		// Shows the layout holding the driver image
		activity.fullImageLayout.setVisibility(View.VISIBLE);
	}
	
	final DriverEnlargeActivity activity;
}
