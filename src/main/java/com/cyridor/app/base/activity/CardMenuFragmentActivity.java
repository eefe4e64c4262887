/*
 * Builds a two-page navigation stack, the card menu and then card registration, and passes it to
 * the navigation bar base activity's setup. The menu points forward to registration through
 * setNextFragment, and registration's setNext points back to the menu. Any exception is printed
 * and swallowed.
 */
package com.cyridor.app.base.activity;

import android.os.Bundle;

import com.cyridor.app.base.activity.navigationbar.NavigationBarFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.NavigationStack;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.base.activity.navigationbar.login.CardMenuFragment;
import com.cyridor.app.base.activity.navigationbar.login.CardRegistrationFragment;

import java.util.ArrayList;

public class CardMenuFragmentActivity extends NavigationBarFragmentActivity
{
	/**
	 * Static, so a recreated instance with saved state reuses the stack that the fresh start
	 * built.
	 */
	static NavigationStack navigationBarModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The stack is rebuilt only on a fresh start. With saved state, setup receives
			// whatever the static field still holds.
			if (savedInstanceState == null)
			{
				ArrayList<NavigationPage> navList = new ArrayList<NavigationPage>();

				CardMenuFragment cardMenuFragment = new CardMenuFragment();
				CardRegistrationFragment cardRegistrationFragment = new CardRegistrationFragment();

				cardMenuFragment.setNext(null);
				cardMenuFragment.setPrevious(null);
				cardMenuFragment.setNextFragment(cardRegistrationFragment);

				cardRegistrationFragment.setNext(cardMenuFragment);
				cardRegistrationFragment.setPrevious(null);

				navList.add(cardMenuFragment);
				navList.add(cardRegistrationFragment);

				navigationBarModel = new NavigationStack(navList);
			}

			super.setup(savedInstanceState, navigationBarModel, false, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
