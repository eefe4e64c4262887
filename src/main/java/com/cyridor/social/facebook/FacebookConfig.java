package com.cyridor.social.facebook;

import org.json.JSONObject;

/**
 * Settings are static and shared by the whole process; configure() must run before createPost()
 * returns anything.
 */
public final class FacebookConfig {
	
	private static String namespace = null;
	private static String defaultTitle = null;
	private static String defaultDescription = null;
	private static String defaultUrl = null;
	private static String defaultImageUrl = null;
	
	/**
	 * Creates a {@link FacebookPost} for a specific share item with the post configuration set in {@link #configure(String, String, String, String, String)}
	 * @param text the text the share item shows.
	 * @param actionPath the action to associate with the ShareItem.
	 * @param objectName the object to associate wit the ShareItem.
	 * @param data the data stored to associate with the ShareItem as JSON data.
	 * @return a facebook specific post, {@link FacebookPost}, that can be added to a {@link FacebookHandler}, or null if not configured.
	 */
	public static FacebookPost createPost(String text, String actionPath, String objectName, JSONObject data) {
		// After configure(), namespace is never null, since it always has ":" appended.
		if (namespace != null) {
			return new FacebookPost(text, defaultTitle, defaultDescription, defaultUrl, defaultImageUrl, 
					namespace+actionPath, namespace+objectName, data);
		} else {
			return null;
		}
	}
	
	/**
	 * Configures the lookup paths for the posts used by the handler.
	 * 
	 * @param namespace the published application namespace used by the application, as specified on Facebook Developers.
	 * @param defaultTitle the title shown for all posts from this handler.
	 * @param defaultDescription the description shown for all posts from this handler.
	 * @param defaultUrl the url shown for all posts from this handler.
	 * @param defaultImageUrl the url of the image shown for all posts from this handler.
	 */
	public static void configure(String namespace, String defaultTitle, String defaultDescription, String defaultUrl, String defaultImageUrl) {
		// The colon is appended here, e.g. "myapp" gives "myapp:", so actionPath "ride" becomes
		// "myapp:ride". A null namespace becomes "null:".
		FacebookConfig.namespace = namespace+":";
		FacebookConfig.defaultTitle = defaultTitle;
		FacebookConfig.defaultDescription = defaultDescription;
		FacebookConfig.defaultUrl = defaultUrl;
		FacebookConfig.defaultImageUrl = defaultImageUrl;
	}
	
}
