/*
 * Lists the supported networks, each holding one handler created when the enum is first loaded.
 * getProvider always returns that same instance, so any state a handler keeps is shared by every
 * caller.
 */
package com.cyridor.social;

import com.cyridor.social.handlers.SocialHandler;
import com.cyridor.social.facebook.FacebookHandler;
import com.cyridor.social.googleplus.GooglePlusHandler;
import com.cyridor.social.instagram.InstagramHandler;
import com.cyridor.social.twitter.TwitterHandler;

public enum SocialNetwork {
	FACEBOOK(new FacebookHandler()),
	TWITTER(new TwitterHandler()),
	INSTAGRAM(new InstagramHandler()),
	GOOGLE_PLUS(new GooglePlusHandler());

	private SocialHandler provider;
	
	SocialNetwork(SocialHandler provider) {
		this.provider = provider;
	}
	
	public final SocialHandler getProvider() {
		return this.provider;
	}
}
