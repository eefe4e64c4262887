/*
 * Builds the navigation stack for the hail flow and passes it to the navigation bar base activity.
 * Schedule, extras and company pages are added only when their AppConfig flags call for them, and
 * they are followed by four fixed pages: hail confirm, login, create account and card
 * registration. A loop links the optional pages and hail confirm to their neighbours, then the
 * fixed pages get explicit links. The stack lives in a static field that is rebuilt on a fresh
 * start or whenever it is null, and only a fresh start resets NewRideFragmentActivity.lastRideId.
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
import com.cyridor.app.base.activity.navigationbar.company.ScheduleFragment;
import com.cyridor.app.base.activity.navigationbar.hail.confirm.HailConfirmFragment;
import com.cyridor.app.base.activity.navigationbar.login.CardRegistrationFragment;
import com.cyridor.app.base.activity.navigationbar.login.CreateAccountFragment;
import com.cyridor.app.base.activity.navigationbar.login.LoginFragment;

import java.util.ArrayList;

public class HailFragmentActivity extends NavigationBarFragmentActivity
{
	/**
	 * Static, so recreated instances reuse the stack built on the first fresh start; it is
	 * rebuilt when the process was killed and the static was lost.
	 */
	static NavigationStack navigationBarModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			if (savedInstanceState == null || navigationBarModel == null)
			{
				ArrayList<NavigationPage> navList = new ArrayList<NavigationPage>();

				ScheduleFragment scheduleFragment = new ScheduleFragment();
				NewRideExtraFragment newRideExtraFragment = new NewRideExtraFragment();
				CompanyFragment companyCodeFragment = new CompanyFragment();
				HailConfirmFragment hailConfirmFragment = new HailConfirmFragment();
				LoginFragment loginFragment = new LoginFragment();
				CardRegistrationFragment cardRegistrationFragment = new CardRegistrationFragment();
				CreateAccountFragment createAccountFragment = new CreateAccountFragment();

				if (AppConfig.requiresWhen)
				{
					navList.add(scheduleFragment);
				}
				if (AppConfig.requiresExtra)
				{
					navList.add(newRideExtraFragment);
				}
				// The company page appears unless the company is fixed and a company id other than
				// -1 is set.
				if (!AppConfig.fixedCompany || AppConfig.companyId == -1)
				{
					navList.add(companyCodeFragment);
				}

				navList.add(hailConfirmFragment);
				navList.add(loginFragment);
				navList.add(createAccountFragment);
				navList.add(cardRegistrationFragment);

				// The loop covers every page except the last three fixed ones. With all three
				// optional pages the list holds 7 entries and i runs from 0 to 3. Each page's
				// setNext gets the page before it and its setPrevious gets the page after it, so
				// hail confirm (index 3) gets setNext company and setPrevious login. With no
				// optional page only i = 0, hail confirm, runs and gets setPrevious login.
				for (int i = 0; i < navList.size() - 3; i++)
				{
					if (i > 0)
					{
						navList.get(i).setNext(navList.get(i - 1));
					}
					if (i < (navList.size() - 3))
					{
						navList.get(i).setPrevious(navList.get(i + 1));
					}

				}
				// With at least one optional page, size - 5 is the index of the last optional
				// page. That repeats the link the loop already set. With none, the call is
				// skipped.
				if (navList.size() > 4)
				{
					hailConfirmFragment.setNext(navList.get(navList.size() - 5));
				}
				// Card registration's setNext returns to hail confirm, which in turn reaches
				// registration through setPreviousFragment and login through setNextFragment.
				cardRegistrationFragment.setNext(hailConfirmFragment);
				hailConfirmFragment.setPreviousFragment(cardRegistrationFragment);
				hailConfirmFragment.setNextFragment(loginFragment);

				loginFragment.setNavigationParent(createAccountFragment);
				loginFragment.setPrevious(hailConfirmFragment);

				navigationBarModel = new NavigationStack(navList);

				// When the stack is only rebuilt after the static field was lost, saved state
				// exists and lastRideId is left unchanged.
				if (savedInstanceState == null)
				{
					NewRideFragmentActivity.lastRideId = -1L;
				}
			}
			super.setup(savedInstanceState, navigationBarModel, false, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Hides the soft keyboard on every resume, after the base class has resumed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
