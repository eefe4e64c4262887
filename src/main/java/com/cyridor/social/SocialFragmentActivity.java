/*
 * Applies the same lifecycle forwarding as SocialActivity to activities built on the support
 * library's FragmentActivity. Each override calls super first, then passes itself and the event's
 * arguments to SocialDispatcher. Subclasses implement SocialEventListener, and nothing is
 * forwarded until SocialDispatcher.initialize has run.
 */
package com.cyridor.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyridor.social.events.SocialEventListener;

public abstract class SocialFragmentActivity	extends FragmentActivity	
												implements SocialEventListener {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SocialDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocialDispatcher.dispatchDestroy(this);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SocialDispatcher.dispatchCreate(this, savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SocialDispatcher.dispatchPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SocialDispatcher.dispatchResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SocialDispatcher.dispatchSaveInstanceState(this, outState);
	}

}
