/*
 * User request paths tagged with HTTP methods. byPath maps path to constant once buildLookup has
 * run. Lookups match the path string, not the constant name.
 */
package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

public enum UserRequest
{
	/**
	 * GET requests come first, POST requests after.
	 */
	GET_USERNAME("username", RequestMethod.GET),
	GET_FAVORITES("favorites", RequestMethod.GET),
	GET_PROFILE("profile", RequestMethod.GET),
	
	POST_LOGIN("login", RequestMethod.POST),
	POST_LOGOUT("logout", RequestMethod.POST),
	POST_REGISTER("register", RequestMethod.POST),
	POST_UPDATEPROFILE("updateprofile", RequestMethod.POST),
	POST_REQUESTSMSCODE("requestsmscode", RequestMethod.POST),
	/**
	 * Looked up by the path "verifyphone", not by the constant's spelling.
	 */
	POST_VERYPHONE("verifyphone", RequestMethod.POST),
	POST_SETFAVORITES("setfavorites", RequestMethod.POST),
	/**
	 * Its path is a shortened form, so fromPath needs "requestpwdresetcode" exactly.
	 */
	POST_REQUESTPASSWORDRESETCODE("requestpwdresetcode", RequestMethod.POST),
	/**
	 * POST entry with no matching method in UserEndpoint.
	 */
	POST_LINKACCOUNT("linkaccount", RequestMethod.POST);
	
	public final String path;
	public final RequestMethod method;
	
	
	UserRequest(String mpath, RequestMethod mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	public static HashMap<String, UserRequest> byPath = new HashMap<String, UserRequest>();
	
	public static UserRequest fromPath(String query) {
		return UserRequest.byPath.get(query);
	}
	
	/**
	 * Fills the shared map once per call; repeated calls put the same entries again.
	 */
	public static void buildLookup() {
		for (UserRequest value : UserRequest.values())
			UserRequest.byPath.put(value.path, value);
	}
}
