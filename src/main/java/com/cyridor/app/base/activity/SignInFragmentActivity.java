package com.cyridor.app.base.activity;

import android.os.Bundle;

import com.cyridor.app.base.activity.navigationbar.NavigationBarFragmentActivity;
import com.cyridor.app.base.activity.navigationbar.NavigationStack;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.base.activity.navigationbar.login.CreateAccountFragment;
import com.cyridor.app.base.activity.navigationbar.login.LoginFragment;

import java.util.ArrayList;

public class SignInFragmentActivity extends NavigationBarFragmentActivity {
	/**
	 * Static, so the stack built on first creation is still available when the activity is
	 * recreated with saved state in the same process.
	 */
	static NavigationStack steps;
	// Mark - Class Life Cycle
	@Override public void onCreate(Bundle savedInstanceState) {
		try {
			// The pages are built on first creation, or when the stack was lost with the process.
			// Login has no next or previous page and uses create-account as its navigation parent.
			// Create-account points both ways to login.
			if (savedInstanceState == null || steps == null) {
				ArrayList<NavigationPage> navigationPages = new ArrayList<NavigationPage>();
				LoginFragment loginFragment = new LoginFragment();
				CreateAccountFragment createAccountFragment = new CreateAccountFragment();
				loginFragment.setNext(null);
				loginFragment.setPrevious(null);
				loginFragment.setNavigationParent(createAccountFragment);
				createAccountFragment.setNext(loginFragment);
				createAccountFragment.setPrevious(loginFragment);
				navigationPages.add(loginFragment);
				navigationPages.add(createAccountFragment);
				steps = new NavigationStack(navigationPages);
			}
			// Exceptions are printed and swallowed, so onCreate always returns normally.
			this.setup(savedInstanceState, steps, false, 0);
		} catch (Exception e) {e.printStackTrace();}
	}
}
