package com.cyridor.social.facebook;

import com.cyridor.social.content.ShareItem;

import org.json.JSONObject;

/**
 * A ShareItem that also carries the Open Graph action and object types; FacebookHandler casts
 * every posted item to this class.
 */
public final class FacebookPost extends ShareItem {

	/**
	 * Holds the object type, which must be "namespace:name" because the handler uses the part
	 * after the colon.
	 */
	private String objectType;
	private String imageUrl;
	private String actionType;
	
	public FacebookPost(String text, String title, String description, String url, 
			String imageUrl, String actionType, String objectType,
			JSONObject data) {	
		super(text, title, description, url, data);
		this.imageUrl = imageUrl;
		this.actionType = actionType;
		this.objectType = objectType;
	}

	/**
	 * Gets the image associated with the post.
	 * @return the image url.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * Gets the action associated with the post.
	 * @return the action type.
	 */
	public String getActionType() {
		return actionType;
	}
	
	/**
	 * Gets the object associated with the post.
	 * @return the object type name.
	 */
	public String getObjectType() {
		return objectType;
	}

}
