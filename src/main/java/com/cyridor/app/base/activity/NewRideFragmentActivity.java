/*
 * Builds the ride-booking page graph, links each page to others through setNext and setPrevious,
 * and hands the resulting NavigationStack to the navigation-bar base class. Which links and pages
 * are used depends on brand_skip_when, on AppConfig's new-flow and vehicle-mode settings and on
 * the static bookingMode, all read only while the graph is built. The graph and the ride ids live
 * in static fields, so every instance of this activity shares them.
 */
package com.cyridor.app.base.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.activity.navigationbar.NavigationBarFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.NavigationStack;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.base.activity.navigationbar.company.CompanyFragment;
import com.cyridor.app.base.activity.navigationbar.company.NewRideExtraFragment;
import com.cyridor.app.base.activity.navigationbar.company.NewRideRouteFragment;
import com.cyridor.app.base.activity.navigationbar.company.NewRideSuccessFragment;
import com.cyridor.app.base.activity.navigationbar.company.RideEstimateFragment;
import com.cyridor.app.base.activity.navigationbar.company.ScheduleFragment;
import com.cyridor.app.base.activity.navigationbar.login.CardRegistrationFragment;
import com.cyridor.app.base.activity.navigationbar.login.CreateAccountFragment;
import com.cyridor.app.base.activity.navigationbar.login.LoginFragment;
import com.cyridor.bluegrass.app.R;

import java.util.ArrayList;

public class NewRideFragmentActivity extends NavigationBarFragmentActivity{
	/**
	 * Reset to -1 each time the graph is rebuilt.
	 */
	public static long lastRideId;
	
	public static long bookedJobId;
	/**
	 * Read only while the graph is built. A value of 1 links the estimate page to extra even when
	 * the company page is in the list.
	 */
	public static long bookingMode;
	public static boolean autoAdvance;
	
	/**
	 * Static, so a recreated activity reuses the same page graph. The graph is built when
	 * savedInstanceState is null or the graph is missing after a process restart.
	 */
	static NavigationStack navigationList;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{

            // A fresh launch always rebuilds the graph. A restored instance reuses the static one
            // unless it was lost with the process.
            if(savedInstanceState == null || navigationList == null){
                ArrayList<NavigationPage> fragments = new ArrayList<NavigationPage>();
                
        		boolean skip_when = this.getResources().getBoolean(R.bool.brand_skip_when);
        		
        		NewRideRouteFragment route = new NewRideRouteFragment();
    	        ScheduleFragment schedule = new ScheduleFragment();
    	        NewRideExtraFragment extra = new NewRideExtraFragment();
    	        CompanyFragment company = new CompanyFragment();
    	        RideEstimateFragment confirm = new RideEstimateFragment();
    	        LoginFragment login = new LoginFragment();
    	        CreateAccountFragment create = new CreateAccountFragment();
    			NewRideSuccessFragment success = new NewRideSuccessFragment();
    			CardRegistrationFragment cardRegistrationFragment = new CardRegistrationFragment();
    			
    			route.setNext(null);
        		// With brand_skip_when true, route and extra link straight to each other, while
        		// schedule is still built, linked and added to the list.
        		route.setPrevious(skip_when ? extra : schedule);
        		schedule.setNext(route);
        		schedule.setPrevious(extra);
        		extra.setNext(skip_when ? route : schedule);
        		extra.setPrevious(AppConfig.useNewFlow && AppConfig.vehicleMode != -1 ? confirm : company);
        		company.setNext(extra);
        		company.setPrevious(confirm);
        		// && binds before ||, so the test is (new flow and vehicleMode not -1) or
        		// bookingMode 1. For example, useNewFlow false with bookingMode 1 links to extra
        		// while company stays in the list.
        		confirm.setNext(AppConfig.useNewFlow && AppConfig.vehicleMode != -1 || bookingMode == 1L ? extra : company);
        		confirm.setPrevious(success);
        		confirm.setOuterFragment(login);
        		confirm.setInnerFragment(cardRegistrationFragment);
        		login.setNext(confirm);
        		login.setPrevious(confirm);
        		login.setNavigationParent(create);
        		create.setNext(login);
        		create.setPrevious(login);
        		success.setPrevious(null);

                fragments.add(route);
                fragments.add(schedule);
                fragments.add(extra);
                // Company is left out under the same condition that links extra to confirm, so the
                // list holds eight pages instead of nine.
                if(!AppConfig.useNewFlow || AppConfig.vehicleMode == -1)fragments.add(company);
                fragments.add(confirm);
                fragments.add(login);
                fragments.add(create);
                fragments.add(success);
                fragments.add(cardRegistrationFragment);
                
                navigationList = new NavigationStack(fragments);
                
                lastRideId = -1;
            }
        	
            // The last argument follows that condition: 4 when company is left out, 5 when it is
            // included. Any exception from building or setup is printed and not rethrown.
            super.setup(savedInstanceState, navigationList, true, AppConfig.useNewFlow && AppConfig.vehicleMode != -1 ? 4 : 5);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Set on every resume, so the soft keyboard stays hidden whenever the activity comes back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
