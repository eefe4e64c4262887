package com.cyridor.social.content;

import org.json.JSONObject;

/**
 * Content offered for sharing on a social network: an id, a title, a description, a link and
 * extra JSON data.
 */
public class ShareItem {

	private String text;
	private String title;
	private String description;
	private String url;
	private JSONObject data;

	public ShareItem(String text, String title, String description, String url, JSONObject data) {
		this.text = text;
		this.title = title;
		this.description = description;
		this.url = url;
		this.data = data;
	}

	/** The item's own text, as FacebookConfig.createPost's callers pass it: what its option row shows. */
	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public JSONObject getData() {
		return data;
	}
}
