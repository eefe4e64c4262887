package com.cyridor.devicetracker.api.request;

import java.util.HashMap;

/**
 * Request paths paired with their HTTP method.
 */
public enum JobRequest
{
	
	GET_ASSIGNEDVEHICLEINFOS("assignedvinfos", HttpMethod2.GET),
	GET_JOBVEHICLE("jobvehicle", HttpMethod2.GET),
	GET_OPENJOBS("openjobs", HttpMethod2.GET),
	GET_OPENJOBTIMES("openjobtimes", HttpMethod2.GET),
	GET_ACTIVEJOBSTATES("actjobstates", HttpMethod2.GET),
	GET_PENDINGJOB("pendingjob", HttpMethod2.GET),
	GET_JOB("job", HttpMethod2.GET),
	GET_JOBRATING("jobrating", HttpMethod2.GET),
	
	GET_CLOSEDJOBS("closedjobs", HttpMethod2.GET),
	GET_JOB_DRIVER("job_driver", HttpMethod2.GET),
	GET_DRIVER_AVATAR("driver_avatar", HttpMethod2.GET),
	
	POST_ADDJOB("addjob", HttpMethod2.POST),
	POST_CANCELJOB("canceljob", HttpMethod2.POST),
	POST_CANCELOFFER("canceloffer", HttpMethod2.POST),
	POST_OFFERJOB("offerjob", HttpMethod2.POST),
	POST_UPDATEROUTE("updateroute", HttpMethod2.POST),
	POST_SETJOBRATING("setjobrating", HttpMethod2.POST);
	

	public final String path;
	public final HttpMethod2 method;
	
	
	
	JobRequest(String mpath, HttpMethod2 mmethod) {
		this.path = mpath;
		this.method = mmethod;
	}
	
	/**
	 * Empty until buildLookup() runs. Before that, fromPath() returns null for every path.
	 */
	public static HashMap<String, JobRequest> byPath = new HashMap<String, JobRequest>();
	
	/**
	 * Returns null for a path that is not listed.
	 */
	public static JobRequest fromPath(String query) {
		return JobRequest.byPath.get(query);
	}
	
	/**
	 * Paths are distinct, so each constant gets its own entry. Running this again rewrites the
	 * same entries.
	 */
	public static void buildLookup() {
		for (JobRequest value : JobRequest.values())
			JobRequest.byPath.put(value.path, value);
	}

}
