/*
 * Shows a driver's avatar full screen. The "avatar" intent extra is appended to
 * AppConfig.driverAvatarUrlBase, and the image is loaded with Universal Image Loader into the
 * image view, cached in memory and on disc. The page finishes at once when no avatar is given, and
 * a click anywhere on the root layout closes it. The layout holding the image keeps its
 * layout-defined visibility until the loader reports success, when ImageRevealListener makes it
 * visible. A failed load leaves it unchanged.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class DriverEnlargeActivity extends Activity
{
	private CyriDorAppBase appBase;

	private LinearLayout rootLayout;
	/**
	 * Not private, because ImageRevealListener makes it visible.
	 */
	LinearLayout fullImageLayout;
	private ImageView driverImage;

	private String avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Requires the application class to be CyriDorAppBase.
		appBase = (CyriDorAppBase) this.getApplicationContext();

		// Try reading in initial values from the caller
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			avatar = bundle.getString("avatar");
		}

		// A missing extras bundle, a missing key and an empty string all end here. finish() runs
		// before setContentView, so no views are looked up.
		if (avatar == null || avatar.length() == 0)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.activity_driver_enlarge);

			rootLayout = (LinearLayout) findViewById(R.id.root_linear_layout);
			fullImageLayout = (LinearLayout) findViewById(R.id.vinfo_driver_image_full);
			driverImage = (ImageView) findViewById(R.id.vinfo_driver_image);

			// Clicking anywhere on the layout closes the page
			rootLayout.setOnClickListener(new CloseClickListener(this));

			if (avatar != null && avatar.length() > 0)
			{
				DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory().cacheOnDisc().build();
				// The base and the avatar are joined as they are, with no separator added. With
				// avatar "d7.png", for example, the URL is the base string followed directly by
				// "d7.png".
				String avatarUrl = AppConfig.driverAvatarUrlBase + avatar;

				// ImageRevealListener reveals fullImageLayout from its onLoadingComplete method.
				ImageLoader.getInstance().displayImage(avatarUrl, driverImage, options, new ImageRevealListener(this));
			}
		}
	}

	/**
	 * onPause and onResume only delegate to the superclass.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * A static nested class that holds the activity reference passed to it, rather than an
	 * implicit outer reference.
	 */
	static final class CloseClickListener implements View.OnClickListener
	{

		CloseClickListener(DriverEnlargeActivity activity)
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

	/**
	 * onLoadingFailed does nothing. onLoadingComplete is the only place fullImageLayout becomes visible.
	 */
	static final class ImageRevealListener extends SimpleImageLoadingListener
	{

		/**
		 * Keeps the activity so that onLoadingComplete can reach its package-private
		 * fullImageLayout field.
		 */
		ImageRevealListener(DriverEnlargeActivity activity)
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
}
