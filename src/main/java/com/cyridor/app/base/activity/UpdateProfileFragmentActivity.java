package com.cyridor.app.base.activity;

import android.os.Bundle;

import com.cyridor.app.base.activity.navigationbar.NavigationBarFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.NavigationStack;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.base.activity.navigationbar.login.UpdateProfileFragment;

import java.util.ArrayList;

/**
 * Single-page navigation screen for updating the profile.
 */
public class UpdateProfileFragmentActivity extends
NavigationBarFragmentActivity {
	/** Navigation data */
	static NavigationStack navigationBarItems = null;

	@Override
	public void onCreate(Bundle savedInstance) {
		try {
			// The stack is built on a fresh start, or when no stack is left in this process. On
			// restore, the stack from an earlier instance in this process is reused.
			if (savedInstance == null || navigationBarItems == null) {
				ArrayList<NavigationPage> navitems = new ArrayList<NavigationPage>();
				UpdateProfileFragment updateProfileFragment = new UpdateProfileFragment();
				// This is the only page, so there is no previous or next page.
				updateProfileFragment.setPrevious(null);
				updateProfileFragment.setNext(null);
				navitems.add(updateProfileFragment);
				navigationBarItems = new NavigationStack(navitems);
			}
			super.setup(savedInstance, navigationBarItems, false, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
}
