/*
 * Job request paths, each tagged with the HTTP method it uses. byPath is a reverse map from path
 * to constant, filled by buildLookup; fromPath returns null until that runs, and for any unknown
 * path. The paths are all distinct, so no constant overwrites another in the map.
 */
package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

public enum JobRequest
{
	
	/**
	 * Constants from here to GET_DRIVER_AVATAR use GET.
	 */
	GET_ASSIGNEDVEHICLEINFOS("assignedvinfos", RequestMethod.GET),
	GET_JOBVEHICLE("jobvehicle", RequestMethod.GET),
	GET_OPENJOBS("openjobs", RequestMethod.GET),
	GET_OPENJOBTIMES("openjobtimes", RequestMethod.GET),
	GET_ACTIVEJOBSTATES("actjobstates", RequestMethod.GET),
	GET_PENDINGJOB("pendingjob", RequestMethod.GET),
	GET_JOB("job", RequestMethod.GET),
	GET_JOBRATING("jobrating", RequestMethod.GET),
	
	GET_CLOSEDJOBS("closedjobs", RequestMethod.GET),
	GET_JOB_DRIVER("job_driver", RequestMethod.GET),
	GET_DRIVER_AVATAR("driver_avatar", RequestMethod.GET),
	
	/**
	 * Constants from here on use POST.
	 */
	POST_ADDJOB("addjob", RequestMethod.POST),
	POST_CANCELJOB("canceljob", RequestMethod.POST),
	POST_CANCELOFFER("canceloffer", RequestMethod.POST),
	POST_OFFERJOB("offerjob", RequestMethod.POST),
	POST_UPDATEROUTE("updateroute", RequestMethod.POST),
	POST_SETJOBRATING("setjobrating", RequestMethod.POST);
	

	public final String path;
	public final RequestMethod method;
	
	
	
	JobRequest(String mpath, RequestMethod mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	/**
	 * Public, static and mutable; a duplicate path added later would replace the earlier constant.
	 */
	public static HashMap<String, JobRequest> byPath = new HashMap<String, JobRequest>();
	
	/**
	 * Needs an exact, case-sensitive path match.
	 */
	public static JobRequest fromPath(String query) {
		return JobRequest.byPath.get(query);
	}
	
	public static void buildLookup() {
		for (JobRequest value : JobRequest.values())
			JobRequest.byPath.put(value.path, value);
	}

}
