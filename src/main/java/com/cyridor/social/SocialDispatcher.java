/*
 * Keeps one static map from each SocialNetwork to its handler and routes lifecycle events and
 * session calls to those handlers. initialize fills the map from the enum's handlers; before it
 * runs the map is null and every method returns null or false, or does nothing. The activity base
 * classes call the protected dispatch methods from their lifecycle overrides, so create registers
 * the activity with every handler and destroy unregisters it. Calls that name one network reach
 * only that network's handler.
 */
package com.cyridor.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.social.content.ShareItem;
import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.handlers.SocialHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SocialDispatcher {
	
	/**
	 * A HashMap, so the dispatch loops reach the handlers in no defined order.
	 */
	private static HashMap<SocialNetwork, SocialHandler> providers;
	
	public static SocialHandler getProvider(SocialNetwork network) {
		return isInitialized() ? providers.get(network) : null;
	}
	
	/**
	 * Calling this again builds a new map, but it holds the same handler instances that the enum
	 * constants keep.
	 */
	public static void initialize() {
		providers = new HashMap<SocialNetwork, SocialHandler>();
		for (SocialNetwork network : SocialNetwork.values()) { providers.put(network, network.getProvider()); }
	}
	
	protected static void dispatchDestroy(SocialEventListener owner) {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().unregisterListener(owner);
			}
		}
	}
	
	/**
	 * Forwards every result to every handler, whatever the request code.
	 */
	protected static void dispatchActivityResult(SocialEventListener owner, int requestCode, int resultCode, Intent data)  {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().handleActivityResult(owner, requestCode, resultCode, data);
			}
		}
	}
	
	protected static void dispatchCreate(SocialEventListener owner, Bundle savedInstanceState) {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().registerListener(owner, savedInstanceState);
			}
		}
	}
	
	/**
	 * Does nothing for a network with no handler or when called before initialize.
	 */
	public static void setShareContent(SocialNetwork network, List<ShareItem> options) {
		if (isInitialized()) {
			SocialHandler handler = providers.get(network);
			if (handler != null) {
				handler.setPosts(options);
			}
		}
	}
	
	/**
	 * Returns false both before initialize and when the network has no handler; otherwise it
	 * returns the handler's result.
	 */
	public static boolean loadSession(SocialNetwork network, Context context, long userId) {
		if (isInitialized()) {
			SocialHandler provider = providers.get(network);
			if (provider != null) {
				return provider.loadSession(context, userId);
			}
		}
		return false;
	}
	
	protected static void dispatchResume(SocialEventListener owner) {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().resumeListener(owner);
			}
		}
	}
	
	protected static void dispatchSaveInstanceState(SocialEventListener owner, Bundle outState) {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().saveState(owner, outState);
			}
		}
	}

	public static boolean isInitialized() {
		return (providers != null);
	}

	/**
	 * Falls back to false in the same two cases as loadSession.
	 */
	public static boolean saveSession(SocialNetwork network, Context context, long userId) {
		if (isInitialized()) {
			SocialHandler provider = providers.get(network);
			if (provider != null) {
				return provider.saveSession(context, userId);
			}
		}
		return false;
	}
	
	protected static void dispatchPause(SocialEventListener owner) {
		if (isInitialized()) {
			for (Map.Entry<SocialNetwork, SocialHandler> entry : providers.entrySet()) {
				entry.getValue().pauseListener(owner);
			}
		}
	}
	
}
