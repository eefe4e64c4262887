package com.cyridor.social.events;

/**
 * Defines events relating to social network sessions and publishing.
 * 
 *
 */
public enum SocialEvent {
	/**
	 * Notifies when a new session has been opened or closed.
	 */
	SESSION_STATE_CHANGED,
	/**
	 * Notifies when a user data has been received.
	 */
	RECEIVED_USER_DATA,
	/**
	 * Notifies when a post has been sent.
	 */
	BEGAN_POST,
	/**
	 * Notifies when a post has successfully been published.
	 */
	SUCCESSFUL_POST,
	/**
	 * Notifies when a post has failed to publish.
	 */
	FAILED_POST,
	
};
