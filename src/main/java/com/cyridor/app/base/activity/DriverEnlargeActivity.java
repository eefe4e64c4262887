package com.cyridor.app.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;

public class DriverEnlargeActivity extends Activity
{
	private CyriDorAppBase appBase;

	private LinearLayout rootLayout;
	/**
	 * Not private, because DriverEnlargeActivity$2 makes it visible.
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

		// Without an avatar name the page closes before any layout is set.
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
			rootLayout.setOnClickListener(new DriverEnlargeActivity$1(this));

			if (avatar != null && avatar.length() > 0)
			{
				DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory().cacheOnDisc().build();
				// The image address is the configured prefix followed by the avatar name, for
				// example prefix + "42.png".
				String avatarUrl = AppConfig.driverAvatarUrlBase + avatar;

				// DriverEnlargeActivity$2 reveals fullImageLayout from its onLoadingComplete method.
				ImageLoader.getInstance().displayImage(avatarUrl, driverImage, options, new DriverEnlargeActivity$2(this));
			}
		}
	}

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
}
