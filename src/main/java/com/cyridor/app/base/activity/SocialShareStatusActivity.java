/*
 * Builds a screen for sharing one tracked ride on the social network passed in the "network"
 * intent extra, coloured with that network provider's background, brand and text colours. onCreate
 * loads the job named by the "job_id" extra and closes the screen if the job is missing or its
 * tags are not JSON. Otherwise it turns the job's status, route, times, company and vehicle plate
 * into share posts, hands them to SocialDispatcher for that network, and lists that network's
 * provider in the adapter. onEvent then follows the posting: a progress dialog while posting, then
 * a toast, and the screen closes after a successful post.
 */
package com.cyridor.app.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.adapters.SocialShareAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.account.CompanyInfo;
import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.app.account.TrackedJob;
import com.cyridor.app.duration.StatusTextMapper;
import com.cyridor.app.map.MapDataSource;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.social.SocialActivity;
import com.cyridor.social.SocialDispatcher;
import com.cyridor.social.SocialNetwork;
import com.cyridor.social.content.ShareItem;
import com.cyridor.social.events.SocialEvent;
import com.cyridor.social.facebook.FacebookConfig;
import com.cyridor.social.handlers.SocialHandler;
import com.cyridor.timing.TimeFormat;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialShareStatusActivity extends SocialActivity {


	private ListView 	networksList;
	
	private SocialShareAdapter adapter;
	
	private TextView optionsTitle,pickupTitle,pickupTimeTitle,dropoffTitle,dropoffTimeTitle;
	private ToggleButton pickupToggle,pickupTimeToggle,dropoffToggle,dropoffTimeToggle;
	private LinearLayout backgroundView,optionsView;
	
	private ProgressDialog progressDialog;
	 
	
	/**
	 * Read from the intent in onCreate and used as the key for every SocialDispatcher.getProvider
	 * call; if the extra is absent it stays null and is passed on as null.
	 */
	private SocialNetwork network;
	
	private CyriDorAppBase app;
	private MapDataSource mapSource;
	
	/**
	 * Parsed from job.extra.tags in onCreate; only its "pname" value is read, for the company
	 * name.
	 */
	private JSONObject extraJson;
	
	private RoutedJob job;
	private VehicleStatus vehicle;
	private CompanyInfo company;
	
	@Override
	public final void onEvent(SocialEvent event) {
		switch(event)
	    {
	    	case BEGAN_POST:
	    		progressDialog = ProgressDialog.show(SocialShareStatusActivity.this , "", getResources().getString(R.string.facebook_posting_ppp), true, false);
	    		break;
	    		
	    	case SUCCESSFUL_POST:
	    		progressDialog.dismiss();
	    		Toast.makeText(SocialShareStatusActivity.this, getResources().getString(R.string.facebook_post_successful), Toast.LENGTH_SHORT).show();
	    		finish();
	    		break;
	    		
	    	case FAILED_POST:
	    		progressDialog.dismiss();
	    		Toast.makeText(SocialShareStatusActivity.this, getResources().getString(R.string.facebook_post_failed), Toast.LENGTH_SHORT).show();
	    		break;
	    		
	    	default:
	    		break;
	    }
	}
	
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult( requestCode, resultCode, intent);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_social_share_status);
	    
	    Serializable networkSelected = getIntent().getSerializableExtra("network");
	    
	    if(networkSelected != null)
	    {
	    	network = (SocialNetwork) networkSelected;
	    	
	    }
	    
	    this.app = (CyriDorAppBase) getApplicationContext();
		// The job tracker is used later to look up the vehicle's location and the company info for
		// this job.
		this.mapSource = app.getJobController().getBookingHub().getJobTracker();
	    
		
		backgroundView = (LinearLayout) this.findViewById(R.id.socialBackground);
		backgroundView.setBackgroundColor(SocialDispatcher.getProvider(network).getBackgroundColor());
		
		
		optionsView = (LinearLayout) this.findViewById(R.id.sharingOptionsView);
		optionsView.setBackgroundColor(SocialDispatcher.getProvider(network).getBrandColor());
		
		
		optionsTitle = (TextView) this.findViewById(R.id.sharingOptionsTitle);
		pickupTitle = (TextView) this.findViewById(R.id.pickupTitle);
		pickupTimeTitle = (TextView) this.findViewById(R.id.pickuptimeTitle);
		dropoffTitle = (TextView) this.findViewById(R.id.dropoffTitle);
		dropoffTimeTitle = (TextView) this.findViewById(R.id.dropofftimeTitle);
		
		
		pickupToggle = (ToggleButton) this.findViewById(R.id.pickupToggle);
		pickupTimeToggle = (ToggleButton) this.findViewById(R.id.pickupTimeToggle);
		dropoffToggle = (ToggleButton) this.findViewById(R.id.dropoffToggle);
		dropoffTimeToggle = (ToggleButton) this.findViewById(R.id.dropoffTimeToggle);
		
		
		optionsTitle.setTextColor(SocialDispatcher.getProvider(network).getTextColor());
		pickupTitle.setTextColor(SocialDispatcher.getProvider(network).getTextColor());
		pickupTimeTitle.setTextColor(SocialDispatcher.getProvider(network).getTextColor());
		dropoffTitle.setTextColor(SocialDispatcher.getProvider(network).getTextColor());
		dropoffTimeTitle.setTextColor(SocialDispatcher.getProvider(network).getTextColor());
		
		pickupToggle.setTextColor(SocialDispatcher.getProvider(network).getBrandColor());
		pickupTimeToggle.setTextColor(SocialDispatcher.getProvider(network).getBrandColor());
		dropoffToggle.setTextColor(SocialDispatcher.getProvider(network).getBrandColor());
		dropoffTimeToggle.setTextColor(SocialDispatcher.getProvider(network).getBrandColor());
		
		
		
		// MULTIPLY mode tints each toggle's background drawable with the provider's text colour.
		pickupToggle.getBackground().setColorFilter(SocialDispatcher.getProvider(network).getTextColor(), PorterDuff.Mode.MULTIPLY);
		pickupTimeToggle.getBackground().setColorFilter(SocialDispatcher.getProvider(network).getTextColor(), PorterDuff.Mode.MULTIPLY);
		dropoffToggle.getBackground().setColorFilter(SocialDispatcher.getProvider(network).getTextColor(), PorterDuff.Mode.MULTIPLY);
		dropoffTimeToggle.getBackground().setColorFilter(SocialDispatcher.getProvider(network).getTextColor(), PorterDuff.Mode.MULTIPLY);
		
	    
	    Intent intent = getIntent();
		this.job = null;
		
		
		{
			// A missing "job_id" extra defaults to -1; if the session has no job for that id, job
			// stays null and the screen closes just below.
			TrackedJob trackedJob = app.getJobController().getJobSession().getJob(intent.getLongExtra("job_id", -1)); 
			this.job = trackedJob != null ? trackedJob.job : null;
		};
		
		// Returning here comes before the adapter is created, so the adapter code at the end of
		// onCreate only runs for a found job with parseable tags.
		if ( this.job == null )
		{
			finish();
			return;
		}else
		{
			try 
			{
				// job.extra.tags must be a JSON object. If it does not parse, the activity closes.
				extraJson = new JSONObject(job.extra.tags);
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
				finish();
				return;
			}
			
			

		    adapter = new SocialShareAdapter(this,this);
		    
		    
		    
		    
		    networksList = (ListView) findViewById(R.id.socialNetworksListView); 
		    networksList.setAdapter(adapter);
		    
		    // vehicle may be null; the plate is then left null and the security post is not built.
		    this.vehicle = mapSource.getVehicleLocation(job.companyId, job.vehicleState.vehicle);
			this.company = mapSource.getVehicleInfo(job.companyId);
			
			
			
			String companyName = DeviceTrackerBase.resolveCompanyName(vehicle, extraJson.optString("pname"), company);
			
			
			
			// Facebook is configured with the client name before any createPost call below.
			FacebookConfig.configure(getResources().getString(R.string.facebook_app_namespace), companyName, "", getResources().getString(R.string.facebook_app_website), getResources().getString(R.string.facebook_app_imagelink));
			
			
			
			
			// sour is used only in the security post; dest and dropoff stay null when the route
			// has no destination set, and plate stays null when there is no plate tag.
			String sour,dest,plate,pickup,dropoff;
			
			
			sour = job.route.fromText;
			dest = null;
			plate = null;
			pickup = null;
			dropoff = null;
			
			
			// A non-zero account.ewhen takes priority over scheduledTime; formatScheduled turns 0
			// into the "as soon as possible" text.
			if(job.account.ewhen != 0)
			{
				pickup = formatScheduled(job.account.ewhen);
			}
			else
			{
				pickup = formatScheduled(job.scheduledTime);
			}
			
			if( job.route.to.isSet() == true )
			{
				dest = job.route.toText;
				// route.estimatedDuration is in seconds, and the 1000L multiplier keeps the product in
				// long. For example, 900 s adds 900,000 ms (15 minutes). Without a scheduled time,
				// arrival is counted from now.
				if( job.scheduledTime != 0 )
				{
					dropoff = formatScheduledTime( job.scheduledTime + job.route.estimatedDuration*1000L);
				}
				else
				{
					dropoff = formatScheduledTime( System.currentTimeMillis() + job.route.estimatedDuration*1000L);
				}
			}
			
			if(this.vehicle != null)
			{
				String plateTag = this.vehicle.tags.optString("plate", null); 
				
				// An empty plate tag counts as no plate.
				if ( plateTag != null && !plateTag.isEmpty() )
				{
					plate = plateTag.toUpperCase();
				}
			}
			
			
			// statusCode is a string resource id, so the status is picked by comparing it with the
			// job_status and job_state resource ids below.
			int statusCode = StatusTextMapper.jobStatusResId(job.vehicleState); 
			
			ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
			
			// Every status except cancelled gets a "booked a ride" post. For job_state_pob it adds
			// the arrival time when dropoff is known, for job_status_closed it adds nothing more,
			// and for every other status it adds the pickup time.
			if (statusCode != R.string.job_status_canceled)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.facebook_app_ride));
				
				
				sb.append(" ").append(getString(R.string.facebook_with_company)).append(" ").append(companyName);
				
				if (dest != null)
				{
					sb.append(", ").append(getString(R.string.facebook_going_to)).append(" ").append(dest);
				}
				
				if ((statusCode == R.string.job_state_pob) || (statusCode == R.string.job_status_closed) )
				{
					if (dropoff != null && !(statusCode == R.string.job_status_closed))
					{
						sb.append(", ").append(getString(R.string.facebook_and)).append(" ").append(getString(R.string.facebook_im_expected_to_arrive)).append(" ").append(dropoff);
						
					}
				}else
				{
					sb.append(", ").append(getString(R.string.facebook_and)).append(" ").append(getString(R.string.facebook_im_expected_to_be_picked_up)).append(" ").append(pickup);
				}
				// booking_description holds the sentence without the heading, while the post text
				// puts the heading string in front of it.
				JSONObject extra = new JSONObject();					
				try 
				{
					extra.put("booking_description", sb.toString());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				ShareItem facebookBookAShareItem = FacebookConfig.createPost(getString(R.string.facebook_i_booked_a_ride)+" "+sb.toString(), "book", "ride", extra);
				shareItems.add(facebookBookAShareItem);
				
			}
			
		
			// These status posts are added after the booking post. For example, job_state_callout
			// gives two items (booked and waiting), and job_state_pob gives booked and boarded
			// plus a security post when a plate is known. A cancelled job gives an empty list.
			if (statusCode == R.string.job_state_callout)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.facebook_im_waiting_for_a_ride_beginning));
				sb.append(" ").append(getString(R.string.facebook_app_ride)).append(" ").append(getString(R.string.facebook_from_company)).append(" ").append(companyName);
								
				if (dest != null)
				{
					sb.append(", ").append(getString(R.string.facebook_going_to)).append(" ").append(dest);
				}
		
				sb.append(", ").append(getString(R.string.facebook_and)).append(" ").append(getString(R.string.facebook_im_expected_to_be_picked_up)).append(" ").append(pickup);
				JSONObject extra = new JSONObject();			
				try {
					extra.put("booking_description", sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShareItem facebookWaitingShareItem = FacebookConfig.createPost(getString(R.string.facebook_im_waiting_for_a_ride)+" "+sb.toString(), "wait", "ride", extra);
				shareItems.add(facebookWaitingShareItem);
		    }
		    else if (statusCode == R.string.job_state_pob)
		    {
		
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.facebook_app_ride));
				
				sb.append(" ").append(getString(R.string.facebook_from_company)).append(" ").append(companyName);
				
				if (dest != null)
				{
					sb.append(", ").append(getString(R.string.facebook_going_to)).append(" ").append(dest);
				}
				
				if(dropoff != null)
				{
					sb.append(", ").append(getString(R.string.facebook_and)).append(" ").append(getString(R.string.facebook_im_expected_to_arrive)).append(" ").append(dropoff);
				}
		
				JSONObject extra = new JSONObject();			
				try {
					extra.put("booking_description", sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShareItem facebookOnBoardShareItem = FacebookConfig.createPost(getString(R.string.facebook_ive_boarded_a_ride)+" "+sb.toString(), "board", "ride", extra);
				shareItems.add(facebookOnBoardShareItem);
				
				
				if (plate != null )
				{
					// A fresh builder is started so that the boarded text is not carried into the
					// security message.
					sb = new StringBuilder();
					sb.append(getString(R.string.facebook_security_message_beginning));
					sb.append(" ");
					sb.append(getString(R.string.facebook_app_ride));
					sb.append(" ").append(getString(R.string.facebook_with_company)).append(" ").append(companyName).append(" ").append(getString(R.string.facebook_going_from)).append(" ").append(sour);
					
					if (dest != null)
					{
						sb.append(", ").append(getString(R.string.facebook_going_to)).append(" ").append(dest);
					}
					if(dropoff != null)
					{
						sb.append(", ").append(getString(R.string.facebook_and)).append(" ").append(getString(R.string.facebook_im_expected_to_arrive)).append(" ").append(dropoff);
					}
					
				sb.append(" - ");
				sb.append(getString(R.string.facebook_the_registration_number_of_the_vehicle_is)).append(" ").append(plate);
				
				JSONObject extraSecure = new JSONObject();			
				try {
					extraSecure.put("booking_description", sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShareItem facebookSecureShareItem = FacebookConfig.createPost(getString(R.string.facebook_security_message)+" "+sb.toString(), "secure", "ride", extraSecure);
				shareItems.add(facebookSecureShareItem);
				
				}
				
				
				
		    }
		    
		    
			// The posts are stored for the selected network only, and the same null-able network
			// key is used here.
			SocialDispatcher.setShareContent(network,shareItems);
		
		}
		
		// Only the provider for the selected network is listed, so the list has one row.
		ArrayList<SocialHandler> shareHandlers = new ArrayList<SocialHandler>();
		shareHandlers.add(SocialDispatcher.getProvider(network));
		adapter.setShares(shareHandlers);
	}
	
	/**
	 * A zero time gives the "as soon as possible" text. Otherwise the result is the time alone, or
	 * the date and time when it is more than 22 hours ahead, which is 22*3600*1000 = 79,200,000 ms
	 * and fits in an int. For example, 23 hours ahead gives the date and time, while 2 hours ahead
	 * or any past time gives only the time.
	 */
	private String formatScheduled( long scheduled )
	{
		String datestring;
		String timestring;
		String scheduledString;
		
		if (scheduled == 0)
		{
			scheduledString = getString(R.string.facebook_as_soon_as_possible);
		}
		else
		{
			// more than 22 hours ahead: show the date as well
			boolean long_date = scheduled - System.currentTimeMillis() > 22 * 3600 * 1000;
			
			datestring = TimeFormat.formatDate(scheduled);
			timestring = TimeFormat.formatTime(scheduled);
			
			if (long_date)
			{
				scheduledString = datestring + " " + timestring;
			}
			else
			{
				scheduledString = timestring;
			}
		}
		return scheduledString;
	}
	/**
	 * Follows the same rules as formatScheduled and is used for the estimated arrival time.
	 */
	private String formatScheduledTime( long scheduled )
	{
		String datestring;
		String timestring;
		String scheduledString;
		
		if (scheduled == 0)
		{
			scheduledString = getString(R.string.facebook_as_soon_as_possible);
		}
		else
		{
			// more than 22 hours ahead: show the date as well
			boolean long_date = scheduled - System.currentTimeMillis() > 22 * 3600 * 1000;
			
			datestring = TimeFormat.formatDate(scheduled);
			timestring = TimeFormat.formatTime(scheduled);
			
			if (long_date)
			{
				scheduledString = datestring + " " + timestring;
			}
			else
			{
				scheduledString = timestring;
			}
		}
		return scheduledString;
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and returns false; all other keys go to the superclass.
		boolean done = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				finish();
			break;
			default:
				done = super.onKeyDown(keyCode, event);
				break;
		}
		return done;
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}

}
