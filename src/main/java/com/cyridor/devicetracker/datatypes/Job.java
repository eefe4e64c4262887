/*
 * Job record parsed from and written to JSON. The top-level fields come first, then optional
 * client, state, extra, account and timing sections, each built only when its JSON object is
 * present. Times in "ewhen" and "stimes" go from seconds to milliseconds on input and back on
 * output. Subclasses supply a route through getRoute, which toJson includes.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.datatypes.PriceInfo;

public class Job
{
	public long id;
	public int companyId;
    /**
     * Copied from "when" as given, with no seconds-to-milliseconds conversion.
     */
    public long scheduledTime;
    public long filedTime;
    public String externalId;   
    
    /**
     * Section objects stay null until parseFrom finds their JSON section.
     */
    public VehicleState vehicleState = null;
    public JobTimes timings = null;
    public JobClient client = null;
    public JobExtra extra = null;
    public JobAccount account = null;
    
    /**
     * Written by toJson only when above 0; parseFrom does not set it.
     */
    public int recordId = 0;
    public long timezoneOffset = 0;

	
	/**
	 * Only "company_id" is required at the top level. A section missing from the JSON leaves the
	 * previous value of its field in place, so reusing a Job can keep stale sections.
	 */
	public void parseFrom(JSONObject obj) throws JSONException {
		
		this.id = obj.optLong("id", 0);
		this.companyId = obj.getInt("company_id");
		this.scheduledTime = obj.optLong("when");
		this.externalId = obj.optString("ext_id");
		this.timezoneOffset = obj.optLong("tzo", 0);
		this.filedTime = obj.optLong("filed", 0);
		
		JSONObject objClient = obj.optJSONObject("client");
		if (objClient != null) {
			this.client = new JobClient();
			this.client.id = objClient.optLong("id", 0);
			this.client.name = objClient.optString("name", "");
			this.client.phone = objClient.optString("phone", "");
			this.client.account = objClient.optString("account", null);
		}
		
		JSONObject objState = obj.optJSONObject("state");
		if (objState != null) {
			this.vehicleState = new VehicleState();
			// "vehicle" is required inside "state"; if it is missing, JSONException is thrown.
			this.vehicleState.vehicle = objState.getInt("vehicle");
			// 65536 is 0x10000, the bit that isStatusSet tests, so a missing status reads as set.
			this.vehicleState.status = objState.optInt("status", 65536);
			this.vehicleState.state = objState.optInt("state", 0);
		}
		
		JSONObject objExtra = obj.optJSONObject("extra");
		if (objExtra != null) {
			this.extra = new JobExtra();
			this.extra.info = objExtra.optString("info", "");
			
			JSONObject objTags = objExtra.optJSONObject("tags");
			// Kept as JSON text, with "{}" when absent, so toJson can parse it again.
			this.extra.tags = (objTags != null) ? objTags.toString() : "{}";
			
			// Fare comes from tags.fare; it is null when there are no tags or no fare object.
			JSONObject objFare = null;
			if (objTags != null) {
				objFare = objTags.optJSONObject("fare");
			}
			
			PriceInfo pinfo = PriceInfo.fromJson(objFare);
			this.extra.fare = pinfo;
			
			// grg and pidx are read first from extra, and then tags override them when present;
			// for example, extra grg 2 and tags grg 5 give 5, while no tags grg keeps 2.
			this.extra.payw = objExtra.optInt("payw", 0);
			this.extra.grg = objExtra.optInt("grg", 0);
			this.extra.pidx = objExtra.optInt("pidx", 0);
			this.extra.vtype = objExtra.optInt("vtype", 0);
			
			if (objTags != null) {
				this.extra.grg = objTags.optInt("grg", this.extra.grg);
				this.extra.pidx = objTags.optInt("pidx", this.extra.pidx);
			}
		}
		
		JSONObject objAccount = obj.optJSONObject("account");
		if (objAccount != null) {
			this.account = new JobAccount();
			this.account.src = objAccount.optInt("src");
			// ewhen goes from seconds to milliseconds; awhen and vawhen are copied unscaled.
			this.account.ewhen = (1000L * objAccount.optLong("ewhen"));
			// Read as int but stored through optInt, unlike vawhen, which is read as long.
			this.account.awhen = objAccount.optInt("awhen", 0);
			this.account.driver = objAccount.optLong("driver", 0);
			this.account.vawhen = objAccount.optLong("vawhen", 0);
			// The double is narrowed to float.
			this.account.ppaid = (float)objAccount.optDouble("ppaid", 0);
			this.account.tcat = objAccount.optInt("tcat");
			this.account.rvid = objAccount.optInt("rvid");
			this.account.acid = objAccount.optInt("acid");
			this.account.extSource = objAccount.optString("ext_source");
			this.account.recid = objAccount.optInt("recid");
		}
		
		// All five keys are required once "stimes" exists; any missing key throws JSONException.
		// Each value goes from seconds to milliseconds.
		JSONObject objTimings = obj.optJSONObject("stimes"); //[start, arv, pob, drp, clo]
		if (objTimings != null) {
			this.timings = new JobTimes();
			this.timings.start = (1000L * objTimings.getLong("start"));
			this.timings.arrival = (1000L * objTimings.getLong("arv"));
			this.timings.pob = (1000L * objTimings.getLong("pob"));
			this.timings.dropoff = (1000L * objTimings.getLong("drp"));
			this.timings.close = (1000L * objTimings.getLong("clo"));
		}
	}
	

	
	public final boolean isStatusSet() {
		// Throws NullPointerException when vehicleState is null; true whenever bit 16 is set,
		// including the default 65536.
		return (vehicleState.status & 0x10000) == 65536;
	}
	
	public boolean isComplete() {
		// The account section is not needed for completeness.
		return (this.vehicleState != null && this.timings != null && this.client != null && this.extra != null);
	}
	

	
	/**
	 * The base job has no route; RoutedJob overrides this.
	 */
	public Leg getRoute() {
		return null;
	}
	
	/**
	 * Writes the same keys parseFrom reads, with a few additions, and divides the millisecond
	 * fields back to seconds.
	 */
	public final JSONObject toJson() throws JSONException {
		
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("company_id", this.companyId);
		obj.put("when", this.scheduledTime);
		obj.put("filed", this.filedTime);
		obj.put("ext_id", this.externalId);
		
		if(this.recordId > 0)
			obj.put("recid", this.recordId);
		
		if (this.client != null) {
			JobClient clobj = this.client;
			JSONObject objClient = new JSONObject();
			objClient.put("id", clobj.id);
			objClient.put("name", clobj.name);
			objClient.put("phone", clobj.phone);
			
			// The key is left out when account is null, matching parseFrom's null default.
			if (clobj.account != null) {
				objClient.put("account", clobj.account);
			}
			
			obj.put("client", objClient);
		}
		
		if (this.extra != null) {
			JobExtra jextra = this.extra;
			JSONObject objExtra = new JSONObject();
			objExtra.put("info", jextra.info);
			objExtra.put("vtype", jextra.vtype);
			
			// Reparses the stored tags text; throws JSONException if it is not a JSON object.
			JSONObject jtags = new JSONObject(jextra.tags);
			
			// acc_extra is added to the tags; parseFrom does not read it back into these fields,
			// so it only survives inside the tags text.
			JSONObject accTags = new JSONObject();
			accTags.put("reference", jextra.reference);
			accTags.put("project", jextra.project);
			accTags.put("cost_code", jextra.costCode);
			
			jtags.put("acc_extra", accTags);
			
			objExtra.put("tags", jtags);
			
			// Left out when 0, which is parseFrom's default, so the value round-trips.
			if (jextra.payw != 0) {
				objExtra.put("payw", jextra.payw);
			}
			
			// The tags value wins over the field, which is the same order of precedence parseFrom
			// uses.
			objExtra.put("grg", jtags.optInt("grg", jextra.grg));
			objExtra.put("pidx", jtags.optInt("pidx", jextra.pidx));
			obj.put("extra", objExtra);
		}
		
		if (this.account != null) {
			JobAccount jaccount = this.account;
			JSONObject objAccount = new JSONObject();
			objAccount.put("src", jaccount.src);
			objAccount.put("driver", jaccount.driver);
			// creator and rjc are written, but parseFrom reads neither.
			objAccount.put("creator", jaccount.creator);
			objAccount.put("awhen", jaccount.awhen);
			objAccount.put("ppaid", jaccount.ppaid);
			objAccount.put("tcat", jaccount.tcat);
			// Milliseconds back to seconds, truncated.
			objAccount.put("ewhen", jaccount.ewhen / 1000L);
			objAccount.put("rvid", jaccount.rvid);
			objAccount.put("acid", jaccount.acid);
			
			if (jaccount.recid != 0) {
				objAccount.put("recid", jaccount.recid);
			}
			
			if (jaccount.vawhen != 0) {
				objAccount.put("vawhen", jaccount.vawhen);
			}
			
			// Only the count of rejections is sent, and only when there is at least one.
			if (jaccount.rejections != null && jaccount.rejections.size() > 0) {
				objAccount.put("rjc", jaccount.rejections.size());
			}
			
			if (jaccount.extSource != null) {
				objAccount.put("ext_source", jaccount.extSource);
			}
			
			obj.put("account", objAccount);
		}
		
		if (this.vehicleState != null) {
			JSONObject objState = new JSONObject();
			objState.put("status", this.vehicleState.status);
			objState.put("state", this.vehicleState.state);
			objState.put("vehicle", this.vehicleState.vehicle);
			obj.put("state", objState);
		}
		
		if (this.timings != null) {
			JSONObject objStimes = new JSONObject();
			// Each time goes from milliseconds back to seconds, with truncation.
			objStimes.put("start", this.timings.start / 1000L);
			objStimes.put("arv", this.timings.arrival / 1000L);
			objStimes.put("pob", this.timings.pob / 1000L);
			objStimes.put("drp", this.timings.dropoff / 1000L);
			objStimes.put("clo", this.timings.close / 1000L);
			obj.put("stimes", objStimes);
		}
		
		// Null in the base class, so plain jobs have no "route" key.
		Leg jobLeg = getRoute();
		if (jobLeg != null) {
			obj.put("route", jobLeg.toJson());
		}
		
		return obj;
	}
}
