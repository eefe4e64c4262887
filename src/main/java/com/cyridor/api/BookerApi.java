/*
 * Builds JSON request bodies for the job-booking endpoints and hands each one to the inherited
 * sendPost or sendGet, with a path from JobRequest and the caller's callback and userdata passed
 * through unchanged. Each method is a one-shot call, and the only shared state is the base URL,
 * which is fixed when the class is initialized. If building the JSON throws, the exception is only
 * printed, and in a few methods also logged to the crash reporter, so no request goes out and the
 * callback is never invoked.
 */
package com.cyridor.api;

import com.cyridor.app.json.JsonHelper;
import com.cyridor.devicetracker.api.request.JobEndpoint;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.network.JsonService;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookerApi extends JsonService implements JobEndpoint {

    /**
     * Computed once, when the class is initialized, from whatever ServerConfig.baseUrl holds at
     * that moment. ServerConfig.setHost must therefore run before BookerApi is first used, or the
     * old host stays in this URL.
     */
    static final String BOOKER_URL = ServerConfig.baseUrl+"/TaxiServer/booker";
    
    /**
     * The listener is handed to JsonService, and the constructor does no other setup.
     */
    public BookerApi(NetworkStatusListener listener) {
    	super(listener);
    }
    
    @Override
    protected final String getBaseUrl() {
    	return BOOKER_URL;
    }
    
    @Override
    public final void cancelOffer(int offerid, ResultCallback callback, Object userdata) {
    	try {
			JSONObject job = new JSONObject();
			job.put("offerid", offerid);
        	sendPost(JobRequest.POST_CANCELOFFER.path, job, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public final void setJobRating(long job_id, int rating, String comment, ResultCallback callback, Object userdata) {
		// The job id, score and comment are packed into a JobRating, converted by JsonHelper, and
		// then nested under "job_rating" in the body.
		JobRating jobRating = new JobRating();
		jobRating.job_id = job_id;
		jobRating.rating = rating;
		jobRating.comment = comment;
		try {
			JSONObject req = new JSONObject();
			req.put("job_rating", JsonHelper.toJsonObject(jobRating));
			sendPost(JobRequest.POST_SETJOBRATING.path, req, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
			com.reporting.crash.CrashReporter.logException(e);
		}
	}
    
    @Override
    public final void getPendingJob(long activejob_id, long activejob_timestamp, long timestamp, ResultCallback callback, Object userdata) {
    	try {
			JSONObject params = new JSONObject();
			// "ajib" is sent only for a nonzero active job id, and "ajts" only when the active
			// job's timestamp differs from ts. For example, id 42, active timestamp 400 and ts 500
			// give {"ajib":42,"ajts":400,"ts":500}, while id 0 with both timestamps at 500 gives
			// just {"ts":500}.
			if (activejob_id != 0)
				params.put("ajib", activejob_id);
			if (activejob_timestamp != timestamp)
				params.put("ajts", activejob_timestamp);
			params.put("ts", timestamp);
			sendGet(JobRequest.GET_PENDINGJOB.path, params, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public final void updateRoute(long id, Leg route, ResultCallback callback, Object userdata) {
    	try {
    		JSONObject params = new JSONObject();
			params.put("id", id);
			params.put("route", route.toJson());
			sendPost(JobRequest.POST_UPDATEROUTE.path, params, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public final void getOpenJobs(long last_job_timestamp, ResultCallback callback, Object userdata) {
    	try {
    		JSONObject params = new JSONObject();
    		params.put("ts", last_job_timestamp);
    		sendGet(JobRequest.GET_OPENJOBS.path, params, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public final void offerJob(RoutedJob job, int companyid, int vehicleid, JSONObject orderStates, ResultCallback callback, Object userdata) {
    	try {
    		JSONObject joboffer = new JSONObject();
    		// A null job leaves the "job" key out entirely, so the offer then carries only
    		// company, vehicle and states.
    		if (job != null) {
    			joboffer.put("job", job.toJson());
    		}
    		joboffer.put("cid", companyid);
    		joboffer.put("vid", vehicleid);
    		// In org.json, putting a null orderStates removes the "sts" key instead of writing a
    		// null value.
    		joboffer.put("sts", orderStates);
    		sendPost(JobRequest.POST_OFFERJOB.path, joboffer, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public final void getClosedJobs(ResultCallback callback) {
    	JSONObject params = new JSONObject();
    	// Closed jobs are requested with an empty parameter object, and null goes in as the
    	// userdata.
    	sendGet(JobRequest.GET_CLOSEDJOBS.path, params, callback, null);
    }
    
    @Override
    public final void getOpenJobTimes(ResultCallback callback, Object userdata) {
    	JSONObject params = new JSONObject();
    	sendGet(JobRequest.GET_OPENJOBTIMES.path, params, callback, userdata);
    }
    
    @Override
	public final void getAssignedVehicleInfos(HashMap<Integer, ArrayList<Integer>> vehicle_ids, ResultCallback callback) {
    	try {
    		// Each map entry becomes {"cid":key,"vids":[...]}, and all of them sit under "co". For
    		// example, {5:[1,2]} yields {"co":[{"cid":5,"vids":[1,2]}]}, and an empty map yields
    		// {"co":[]}. Companies appear in HashMap iteration order.
    		JSONArray vehicle_infos = new JSONArray();
    		for(Map.Entry<Integer, ArrayList<Integer>> e : vehicle_ids.entrySet()) {
    			JSONObject company = new JSONObject();
    			JSONArray vids = new JSONArray();
    			company.put("cid", e.getKey());
    			company.put("vids", vids);
    			for(Integer id : e.getValue()) {
    				vids.put(id);
    			}
    			vehicle_infos.put(company);
    		}
    		JSONObject params = new JSONObject();
    		params.put("co", vehicle_infos);
    		sendGet(JobRequest.GET_ASSIGNEDVEHICLEINFOS.path, params, callback, null);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public final void addJob(JSONObject jobOrder, JSONObject paymentRequest, JSONObject orderStates, ResultCallback callback, Object userdata) {
    	try {
    		JSONObject orderJobData = new JSONObject();
    		orderJobData.put("job", jobOrder);
    		orderJobData.put("sts", orderStates);
    		// putOpt leaves "payment" out when paymentRequest is null, so the body has it only
    		// when one is given.
    		orderJobData.putOpt("payment", paymentRequest);
    		sendPost(JobRequest.POST_ADDJOB.path, orderJobData, callback, userdata);
    	} catch(JSONException ex) {
    		ex.printStackTrace();
    	}
    }
    
	@Override
	public final void getDriverAvatar(int driver_id, ResultCallback callback, Object userdata) {
		try {
			JSONObject params = new JSONObject();
			params.put("driver_id", driver_id);
			sendGet(JobRequest.GET_DRIVER_AVATAR.path, params, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
			com.reporting.crash.CrashReporter.logException(e);
		}
	}
    
    public final void cancelJob(long job_id, ResultCallback callback, Object userdata) {
    	try {
			JSONObject req = new JSONObject();
			// The job id goes under the short key "jid", unlike the "job_id" key used by the
			// rating and driver lookups.
			req.put("jid", job_id);
			sendPost(JobRequest.POST_CANCELJOB.path, req, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public final void getJobRating(long job_id, ResultCallback callback,	Object userdata) {
		try {
			JSONObject req = new JSONObject();
			req.put("job_id", job_id);
			sendGet(JobRequest.GET_JOBRATING.path, req, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
			com.reporting.crash.CrashReporter.logException(e);
		}
	}
	
	@Override
	public final void getJobDriver(long job_id, ResultCallback callback,	Object userdata) {
		try {
			JSONObject req = new JSONObject();
			req.put("job_id", job_id);
			sendGet(JobRequest.GET_JOB_DRIVER.path, req, callback, userdata);
		} catch (JSONException e) {
			e.printStackTrace();
			com.reporting.crash.CrashReporter.logException(e);
		}
	}
}
