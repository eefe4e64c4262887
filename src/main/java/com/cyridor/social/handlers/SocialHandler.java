package com.cyridor.social.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.content.ShareItem;

import java.util.List;

/**
 * Abstract class that represents all social network handlers.
 * 
 *
 */
public abstract class SocialHandler {
	
	/**
	 * Gets the icon for the social network it represents.
	 * 
	 * @return the icon for the social handler.
	 */
	public abstract String getIcon();
	/**
	 * Gets the text color used for the social handler's buttons.
	 * 
	 * @return the text color.
	 */
	public abstract int getTextColor();
	/**
	 * Gets the brand color used for the social handler's buttons.
	 * 
	 * @return the background color of the button used to post a shared item.
	 */
	public abstract int getBrandColor();
	/**
	 * Gets the background color used for the social handler's buttons.
	 * 
	 * @return the background color.
	 */
	public abstract int getBackgroundColor();
	/**
	 * Sets the collection of {@link ShareItem} posts associated with the handler.
	 * 
	 * @param posts a list of posts to generate social networking site-specific posts from.
	 */
	public abstract void setPosts(List<ShareItem> posts);
	/**
	 * Gets the collection of social networking site-specific posts.
	 * 
	 * @return the list of the handler's social networking site-specific posts associated with the handler.
	 */
	public abstract List<ShareItem> getPosts();
		
	/**
	 * Gets the string resource id of the implemented social network's name.
	 * 
	 * @return the string resource id of the social network's name.
	 */
	public abstract int getNameResId();
	/**
	 * Handles and stores callbacks from activities which contain a social network fragment or view.
	 * The listener must be registered before using.
	 * @param listener the {@link SocialEventListener} to handle the callbacks.
	 * 
	 * @param bundle the one passed to the activity's onCreate() call.
	 */
	public abstract void registerListener(SocialEventListener listener, Bundle bundle);	
	/**
	 * Handles and stores the bundles returned from OnSaveInstanceState() from the activity.
	 * @param listener the {@link SocialEventListener} to save the state for.
	 * @param state the one passed to the activity's onSaveInstanceState() call.
	 */
	public abstract void saveState(SocialEventListener listener, Bundle state);
	/**
	 * Should be called to handle callbacks from activities which contain a social network fragment or view.
	 * @param listener the {@link SocialEventListener} to handle the activity result for.
	 * @param requestCode the one passed to the activity's onActivityResult() call.
	 * @param resultCode the one passed to the activity's onActivityResult() call.
	 * @param data the one passed to the activity's onActivityResult() call.
	 */
	public abstract void handleActivityResult(SocialEventListener listener, int requestCode, int resultCode, Intent data);
	/**
	 * Should be called when the application specified by the listener is resumed.
	 * @param listener the {@link SocialEventListener} to resume.
	 */
	public abstract void resumeListener(SocialEventListener listener);
	/**
	 * Should be called when the application specified by the listener is paused.
	 * @param listener the {@link SocialEventListener} to pause.
	 */
	public abstract void pauseListener(SocialEventListener listener);
	/**
	 * Removes and destroys the listener.
	 * @param listener the {@link SocialEventListener} to unregister.
	 */
	public abstract void unregisterListener(SocialEventListener listener);
	/**
	 * Loads a stored session from the shared preferences if a previously stored session exists.
	 * @param context the context to retrieve the shared preferences for.
	 * @param userId the user id the session is stored under in the shared preferences.
	 * @return true if successful with the loading of the session.
	 */
	public abstract boolean loadSession(Context context, long userId);
	/**
	 * Saves an active session to the shared preferences.
	 * @param context the context to create the shared preferences for.
	 * @param userId the user id the session is stored under in the shared preferences.
	 * @return true if successful with the saving of the session.
	 */
	public abstract boolean saveSession(Context context, long userId);
	
	/**
	 * Attempts to login via the social network the {@link SocialEventListener} is connected to.
	 * @return true if the login process was activated and started properly.
	 */
	public abstract boolean login(SocialEventListener socialNetworkListener);
	/**
	 * Checks if the social network is currently logged in.
	 * @return true if the social network is currently logged in.
	 */
	public abstract boolean isLoggedIn();
	/**
	 * Posts the content specified from a {@link ShareItem}.
	 * Asks for proper permissions if not yet obtained.
	 * @param listener the {@link SocialEventListener} to post to.
	 * @param post the {@link ShareItem} to post as content.
	 */
	public abstract void postContent(SocialEventListener listener, ShareItem post);

	
}
