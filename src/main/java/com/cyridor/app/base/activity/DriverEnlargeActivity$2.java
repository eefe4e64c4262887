package com.cyridor.app.base.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * onLoadingFailed does nothing. onLoadingComplete is the only place fullImageLayout becomes visible.
 */
final class DriverEnlargeActivity$2 extends SimpleImageLoadingListener
{
	
	DriverEnlargeActivity$2(DriverEnlargeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		/* Do nothing currently */
	}
	
	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		// Shows the layout holding the driver image
		activity.fullImageLayout.setVisibility(View.VISIBLE);
	}
	
	final DriverEnlargeActivity activity;
}
