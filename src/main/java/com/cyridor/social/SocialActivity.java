/*
 * Base activity that forwards each lifecycle step it overrides to SocialDispatcher, passing itself
 * as the SocialEventListener that the concrete subclass must implement. Each override calls super
 * first and dispatches after it. Every forward is a no-op until SocialDispatcher.initialize has
 * run.
 */
package com.cyridor.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.social.events.SocialEventListener;

public abstract class SocialActivity	extends Activity			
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
