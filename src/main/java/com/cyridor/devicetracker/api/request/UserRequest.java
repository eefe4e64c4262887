package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

/**
 * User request paths paired with their HTTP method.
 */
public enum UserRequest
{
	GET_USERNAME("username", HttpMethod2.GET),
	GET_FAVORITES("favorites", HttpMethod2.GET),
	GET_PROFILE("profile", HttpMethod2.GET),
	
	POST_LOGIN("login", HttpMethod2.POST),
	POST_LOGOUT("logout", HttpMethod2.POST),
	POST_REGISTER("register", HttpMethod2.POST),
	POST_UPDATEPROFILE("updateprofile", HttpMethod2.POST),
	POST_REQUESTSMSCODE("requestsmscode", HttpMethod2.POST),
	POST_VERYPHONE("verifyphone", HttpMethod2.POST),
	POST_SETFAVORITES("setfavorites", HttpMethod2.POST),
	POST_REQUESTPASSWORDRESETCODE("requestpwdresetcode", HttpMethod2.POST),
	POST_LINKACCOUNT("linkaccount", HttpMethod2.POST);
	
	public final String path;
	public final HttpMethod2 method;
	
	
	UserRequest(String mpath, HttpMethod2 mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	/**
	 * Empty until buildLookup() runs. fromPath() gives null for unknown paths.
	 */
	public static HashMap<String, UserRequest> byPath = new HashMap<String, UserRequest>();
	
	public static UserRequest fromPath(String query) {
		return UserRequest.byPath.get(query);
	}
	
	/**
	 * Calling this again only rewrites the same entries.
	 */
	public static void buildLookup() {
		for (UserRequest value : UserRequest.values())
			UserRequest.byPath.put(value.path, value);
	}
}
