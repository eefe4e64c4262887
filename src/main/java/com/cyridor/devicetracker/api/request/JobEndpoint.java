/*
 * Job requests sent to the server. Each takes a ResultCallback, and most also take an opaque
 * userdata object. Several share names with JobRequest entries, such as cancelOffer and
 * POST_CANCELOFFER.
 */
package com.cyridor.devicetracker.api.request;

import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.network.ResultCallback;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * The requests the server answers on this endpoint.
 */
public interface JobEndpoint {
	void cancelOffer(int offerid, ResultCallback callback, Object userdata);
	void setJobRating(long job_id, int rating, String comment, ResultCallback callback, Object userdata);
	/**
	 * Takes the active job's id and timestamp plus a separate timestamp.
	 */
	void getPendingJob(long activejob_id, long activejob_timestamp, long timestamp, ResultCallback callback, Object userdata);
	void updateRoute(long id, Leg route, ResultCallback callback, Object userdata);
	void getOpenJobs(long last_job_timestamp, ResultCallback callback, Object userdata);
	/**
	 * Offers a routed job to one company and vehicle, with order states passed as JSON.
	 */
	void offerJob(RoutedJob job, int companyid, int vehicleid, JSONObject orderStates, ResultCallback callback, Object userdata);
	/**
	 * Takes no userdata, unlike most methods here.
	 */
	void getClosedJobs(ResultCallback callback);
	void getOpenJobTimes(ResultCallback callback, Object userdata);
	/**
	 * Keys and value lists are Integer ids; no userdata parameter.
	 */
	void getAssignedVehicleInfos(HashMap<Integer, ArrayList<Integer>> vehicle_ids, ResultCallback callback);
	/**
	 * Takes the job order, payment request and order states as separate JSON objects.
	 */
	void addJob(JSONObject jobOrder, JSONObject paymentRequest, JSONObject orderStates, ResultCallback callback, Object userdata);
	void getDriverAvatar(int driver_id, ResultCallback callback, Object userdata);
	void getJobRating(long job_id, ResultCallback callback, Object userdata);
	void getJobDriver(long job_id, ResultCallback callback, Object userdata);
}
