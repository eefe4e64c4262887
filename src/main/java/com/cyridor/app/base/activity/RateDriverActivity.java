/*
 * Lets the user rate the driver of a job with one to five stars and a comment. onCreate reads the
 * job id, shows a progress dialog, and asks the job controller for any existing rating and for the
 * job's driver. The rating, driver and avatar callbacks store their data and call updateUi, which
 * redraws the name, avatar and stars from the fields. Star taps change the rating, and submit
 * sends it scaled by 20 along with the comment; a successful save closes the screen.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridor.app.account.DriverListener;
import com.cyridor.app.account.RatingListener;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.map.MapDataSource;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.Driver;
import com.cyridor.devicetracker.datatypes.JobRating;

public class RateDriverActivity extends Activity {
	CyriDorAppBase app;
	private MapDataSource jobTracker;
	long jobId;
	ProgressDialog progressDialog;
	LinearLayout driverImageLayout;
	private TextView introductionView;
	private ImageView driverImageView;
	private TextView driverNameView;
	EditText commentField;
	LinearLayout inputLayout;
	ImageView starView0;
	ImageView starView1;
	ImageView starView2;
	ImageView starView3;
	ImageView starView4;
	private TrackedJob ride;
	private Button submitButton;
	Driver driver;
	String avatarUrl;
	/**
	 * Star count from 0 to 5, starting at three. The value sent and read back is 20 times this,
	 * and zero disables submit.
	 */
	int rating = 3;
    public RatingListener ratingCallback = (new RatingListener() { 
    	@Override public final void onRatingSaved() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
			// Only a successful save closes the screen. onRatingSaveFailed only shows a toast, so the
			// user stays here.
			finish();
    }
    	@Override public final void onRatingLoaded(JobRating rating) {
    		if (rating != null) {
    			commentField.setText(rating.comment);
    			// Stored ratings use 20 per star, and integer division rounds down, so both 80 and
    			// 90 become 4 stars.
    			RateDriverActivity.this.rating = rating.rating / 20;
    			updateUi();
    		}
    		// The inputs are shown once the load answers, whether or not an earlier rating
    		// existed.
    		inputLayout.setVisibility(View.VISIBLE);
    	    if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.hide();
    			progressDialog = null;
    	    }
    }
    	@Override public final void onRatingSaveFailed() {
        	Toast.makeText(RateDriverActivity.this, getString(R.string.rating_post_rating_fail), Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog = null;
            }
	}
    	// Unlike a failed save, a failed load closes the screen after the toast.
    	@Override public final void onRatingLoadFailed() {
        	Toast.makeText(RateDriverActivity.this, getString(R.string.rating_get_rating_fail), Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
			finish();
	}});

	/**
	 * Rebuilds the visible state from driver, avatarUrl and rating, which is why every callback
	 * that changes one of them calls it. With no driver, the name and image views are hidden.
	 */
	public final void updateUi() {
        String text;
        if (driver != null) {
        	// The name row is hidden only when the first name is empty and there is no last
        	// name.
        	text = (driver.firstName != null ? driver.firstName : "") + (driver.lastName != null && driver.lastName.length() > 0 ? " " + driver.lastName : "");
        	if (text.length() == 0) {
        		introductionView.setVisibility(View.GONE);
        		driverImageLayout.setVisibility(View.GONE);
        		driverImageView.setVisibility(View.GONE);
        		driverNameView.setVisibility(View.GONE);
        	} else {
        		introductionView.setVisibility(View.VISIBLE);
        		driverImageView.setVisibility(View.VISIBLE);
        		driverNameView.setVisibility(View.VISIBLE);
        		driverNameView.setText(text);
        	}
        	// The avatar is fetched only for a non-empty path when driver pictures are enabled.
        	// The path is appended to the configured base URL, and the image is cached in memory
        	// and on disk.
        	if (avatarUrl != null && avatarUrl.length() > 0 && AppConfig.driverPicturesEnabled) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
                String completeUri = AppConfig.driverAvatarUrlBase + avatarUrl;
                ImageLoader.getInstance().displayImage(completeUri, driverImageView, options, new SimpleImageLoadingListener() {
					// A failed load leaves the image row with no click action.
					@Override public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						driverImageLayout.setOnClickListener(null);
					}
					@Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        		// Half a second after the image arrives, the image row is shown and made
		        		// clickable, opening DriverEnlargeActivity with the avatar path.
		        		new Handler().postDelayed(new Runnable() {
		        			@Override
		        			public void run() {
		                		driverImageLayout.setVisibility(View.VISIBLE);
		                        driverImageLayout.setOnClickListener(new View.OnClickListener() {
		        			    	@Override public final void onClick(View v) {
		                    			Intent intent = new Intent(RateDriverActivity.this, DriverEnlargeActivity.class);
		                                Bundle bundle = new Bundle();
		                                bundle.putString("avatar", avatarUrl);
		                                intent.putExtras(bundle);
		                    			startActivity(intent);
		                		}});
		        			}
		        		}, 500);
					}
                });
        	} else {
        		// With no image to load, taps on the image row do nothing.
        		driverImageLayout.setOnClickListener(null);
        	}
        } else {
        	introductionView.setVisibility(View.GONE);
        	driverImageView.setVisibility(View.GONE);
        	driverNameView.setVisibility(View.GONE);
        }
        // All five stars are reset first. The switch cases then fall through, so a rating of 3
        // enters at case 3 and lights stars 2, 1 and 0.
        starView0.setImageDrawable(this.getResources().getDrawable(R.drawable.star_unselected));
        starView1.setImageDrawable(this.getResources().getDrawable(R.drawable.star_unselected));
        starView2.setImageDrawable(this.getResources().getDrawable(R.drawable.star_unselected));
        starView3.setImageDrawable(this.getResources().getDrawable(R.drawable.star_unselected));
        starView4.setImageDrawable(this.getResources().getDrawable(R.drawable.star_unselected));
        switch(rating) {
        case 5: starView4.setImageDrawable(this.getResources().getDrawable(R.drawable.star_selected));
        case 4: starView3.setImageDrawable(this.getResources().getDrawable(R.drawable.star_selected));
        case 3: starView2.setImageDrawable(this.getResources().getDrawable(R.drawable.star_selected));
        case 2: starView1.setImageDrawable(this.getResources().getDrawable(R.drawable.star_selected));
        case 1: starView0.setImageDrawable(this.getResources().getDrawable(R.drawable.star_selected));
        }
        if (rating == 0) {
        	submitButton.setEnabled(false);
        } else {
        	submitButton.setEnabled(true);
        }
	}
	public DriverListener driverListener = (new DriverListener() { 
    	// With a driver, it stores the driver, asks the job controller again by the driver's id
    	// using this same listener, and redraws.
    	@Override public final void onDriverLoaded(Driver driver) {
    		RateDriverActivity.this.driver = driver;
    		if (RateDriverActivity.this.driver != null) {
    			app.getJobController().requestDriver((int)driver.id, RateDriverActivity.this.driverListener);
    			updateUi();
    		}
    	}
    	// A null avatar path is stored but does not trigger a redraw.
    	@Override public final void onAvatarLoaded(String avatarUrl) {
    		RateDriverActivity.this.avatarUrl = avatarUrl;
    		if (RateDriverActivity.this.avatarUrl != null) {
    			updateUi();
    		}
    	}
    });
    private View.OnClickListener submitClickListener = 
    (new View.OnClickListener() { 
    	@Override public final void onClick(View v) {
            // The dialog stays up until a save callback clears it. Stars are sent at 20 each, so 4
            // stars gives 80.
            progressDialog = ProgressDialog.show(RateDriverActivity.this, null, RateDriverActivity.this.getString(R.string.rating_submitting_rating));
    		app.getJobController().requestSetRating(jobId, RateDriverActivity.this.rating * 20, commentField.getText().toString(), ratingCallback);
    }});
    private View.OnClickListener starClickListener = 
    (new View.OnClickListener() { 
    	@Override public final void onClick(View v) {
    		// Each star view maps to its position plus one, so the fourth star sets a rating of 4.
    		if (v == starView0) {
    			RateDriverActivity.this.rating = 1;
    			updateUi();
    		} else if (v == starView1) {
    			RateDriverActivity.this.rating = 2;
    			updateUi();
    		} else if (v == starView2) {
    			RateDriverActivity.this.rating = 3;
    			updateUi();
    		} else if (v == starView3) {
    			RateDriverActivity.this.rating = 4;
    			updateUi();
    		} else if (v == starView4) {
    			RateDriverActivity.this.rating = 5;
    			updateUi();
    		}
    }});
    
	@Override protected void onCreate(Bundle savedInstanceClass) {
		super.onCreate(savedInstanceClass);
		app = (CyriDorAppBase)this.getApplicationContext();
		jobTracker = app.getJobController().getBookingHub().getJobTracker();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	// Without extras, jobId stays 0. The job is looked up only for a non-zero id, but the
        	// rating and driver requests below are still made with it.
        	jobId = bundle.getLong("jobid");
        }
        if (jobId != 0) {
        	ride = app.getJobController().getJobSession().getJob(jobId);
        }
	   
		setContentView(R.layout.activity_rate_driver);

		driverImageLayout = (LinearLayout) findViewById(R.id.vinfo_driver_image_full);
		introductionView = (TextView) findViewById(R.id.driver_introduction);
		driverImageView = (ImageView) findViewById(R.id.vinfo_driver_image);
		driverNameView = (TextView) findViewById(R.id.vinfo_driver_name);
		commentField = (EditText) findViewById(R.id.rating_comment_field);
		submitButton = (Button) findViewById(R.id.rating_submit_button);
		inputLayout = (LinearLayout) findViewById(R.id.input_linear_layout);
		starView0 = (ImageView) findViewById(R.id.starButton0);
		starView1 = (ImageView) findViewById(R.id.starButton1);
		starView2 = (ImageView) findViewById(R.id.starButton2);
		starView3 = (ImageView) findViewById(R.id.starButton3);
		starView4 = (ImageView) findViewById(R.id.starButton4);
		starView0.setOnClickListener(starClickListener);
		starView1.setOnClickListener(starClickListener);
		starView2.setOnClickListener(starClickListener);
		starView3.setOnClickListener(starClickListener);
		starView4.setOnClickListener(starClickListener);
		submitButton.setOnClickListener(submitClickListener);
		// This dialog is cleared by onRatingLoaded or onRatingLoadFailed.
		progressDialog = ProgressDialog.show(RateDriverActivity.this, null, RateDriverActivity.this.getString(R.string.rating_getting_rating));
		app.getJobController().requestJobRating(jobId, ratingCallback);
		app.getJobController().requestJobDriver(jobId, driverListener);
		// Drawn once now with the default three stars and no driver; the callbacks redraw when
		// data arrives.
		updateUi();
	}
	
	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}
}
