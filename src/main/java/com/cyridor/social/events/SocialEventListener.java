package com.cyridor.social.events;

/**
 * Listener to be called back by a {@link com.cyridor.social.handlers.SocialHandler} when events specified are triggered.
 * 
 *
 */
public interface SocialEventListener {
	/**
	 * Called when a registered event has been triggered.
	 * @param socialEvent
	 */
	void onEvent(SocialEvent socialEvent);
}
