/*
 * Caches jobs by id from the booking API and notifies JobChangeListeners when they change.
 * fastPoller fetches open jobs since lastTimestamp and slowPoller refreshes end times. Each fire
 * passes an Integer token that onResult or onError hands back to scheduleFire, so a token's loop
 * continues only while its requests get answers. upsertJob admits or merges jobs by update time
 * and flags fetchPending on incomplete jobs, and applyJobs answers that flag with an extra
 * untokened fetch. A logout seen in onEvent2 clears the cache and the timestamp.
 */
package com.cyridor.app.account;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.api.BookerApi;
import com.cyridor.app.map.JobsHandler;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.timing.DelaySource;
import com.cyridor.timing.TriggerListener;

public final class JobStore implements SessionListener, ResultCallback
{
	TriggerListener jobPollCallback = new TriggerListener()
	{

		@Override
		public void onFire(Integer token)
		{
			// When logged out, no request is sent, so this token is not rescheduled and fastPoller
			// is disarmed.
			if (connection.isLoggedIn())
			{
				requester.getOpenJobs(lastTimestamp, JobStore.this, token);
			}
			else
			{
				fastPoller.disarm();
			}
		}
	};

	TriggerListener jobRefreshCallback = new TriggerListener()
	{

		@Override
		public void onFire( Integer token )
		{
			// When logged out, no request is sent and fastPoller is disarmed, so this refresh
			// token is not rescheduled.
			if (connection.isLoggedIn())
			{
				requester.getOpenJobTimes(JobStore.this, token);
			}
			else
			{
				fastPoller.disarm();
			}

		}
	};
	
	private boolean fetchPending = false;
	int fetchCount = 0;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the store must be
	 * built on a thread that has one.
	 */
	Handler handler = new Handler();
	DelayedTrigger slowPoller;
	long lastTimestamp = 0;
	
	HashMap<Long, TrackedJob> jobsById = new HashMap<Long, TrackedJob>();
	
	JobsHandler jobStore;
	int pollCounter = 0;
	
	DelayedTrigger fastPoller;
	SessionManager connection;
	BookerApi requester;
	ArrayList<JobChangeListener> listeners = new ArrayList<JobChangeListener>();

    public JobStore(SessionManager conn, BookerApi requester, NetworkStatusListener statusListener)
    {
        this.connection = conn;
    	this.requester = requester;
    	this.jobStore = new JobsHandler(statusListener);
    	fastPoller = new DelayedTrigger(handler, 15000, jobPollCallback);
    	slowPoller = new DelayedTrigger( handler, 60*1000, jobRefreshCallback);
        
        conn.addListener(this);
    }
	private void notifyListeners(int type, long id)
	{
        for (JobChangeListener listener : listeners)
        {
            listener.onJobChanged(type, id);
        }
	}
	private boolean applyJobs(JSONArray jobs, long timestamp)
	{
		boolean updated = false;
		int i;
		for (i = 0; i < jobs.length(); i++)
		{
			try
			{
				// upsertJobFromJson runs before updated is checked, so every entry is applied.
				if (upsertJobFromJson(jobs.getJSONObject(i), timestamp, false) || updated)
				{
					updated = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Listeners get type 1 with id 0 once per batch, even when nothing changed.
		notifyListeners(1,0);

		// re-request the open jobs once more if an incomplete job was seen
		if( fetchPending && (fetchCount < 50))
		{
			// This passes 0 instead of lastTimestamp, along with a null token. fetchCount is only
			// ever incremented, so at most 50 such catch-ups run over the store's life.
			requester.getOpenJobs(0, this, null);
			fetchPending = false;
			fetchCount++;
		}

		return updated;
	}

	@Override
	public int onError(String request, Object data, int responseCode)
	{
		switch (JobRequest.fromPath(request))
		{
			case GET_OPENJOBS:
				// The catch-up request carries a null token, as in onResult.
				if (data != null)
				{
					fastPoller.scheduleFire( (Integer)data);
				}
				break;
			case GET_OPENJOBTIMES:
				slowPoller.scheduleFire((Integer) data);
				break;
			default:
				break;
		}
		return responseCode;
	}

	public TrackedJob getJob(long id)
	{
		TrackedJob temp = jobsById.get(id);
		// Legacy entries may be incomplete; they stay in the map but are hidden here.
		if( (temp== null) || temp.job.isComplete() == false )
		{
			return null;
		}
		else
		{
			return temp;
		}
	}

	public void requestClosedJobs()
	{
		
		requester.getClosedJobs(this);
	}

	@Override
	public void onEvent2(int status, Object data)
	{
		switch (status)
		{
			case STATE_CHANGED:
				// On logout, the reset to 0 makes the next open-jobs poll start from timestamp 0.
				if (connection.isLoggedIn() == false)
				{
					lastTimestamp = 0;
					jobsById.clear();
				}
				break;
			default:
				break;
		}

	}

	public void addListener(JobChangeListener listener)
	{
		if (listeners.contains(listener) == false)
		{
			listeners.add(listener);
		}
	}
	
	public void addRefreshListener( DelaySource x )
	{
		slowPoller.addSource(x);
	}
	@Override
	public void onResult(String request, Object data, JSONObject result)
	{
		switch ((JobRequest.fromPath(request)))
		{
			case GET_OPENJOBS:
				try
				{
					// lastTimestamp advances before the jobs are applied, and the same ts becomes
					// each job's update time.
					long timestamp = result.getLong("ts");
					lastTimestamp = timestamp;
					JSONArray jobs = result.getJSONArray("jobs");
					applyJobs(jobs, timestamp);
						
					//all done... continue looping!
					if (data != null)
					{
						fastPoller.scheduleFire((Integer) data);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				;
				break;
			case GET_OPENJOBTIMES:
				try
				{
					JSONArray jobs = result.getJSONArray("jobs");
					for( int i = 0; i < jobs.length(); i++ )
					{
						try
						{
							JSONObject temp = jobs.getJSONObject(i);
							// Each entry is parsed only for its id. Unknown ids are ignored, and a
							// missing ewhen sets endTime to 0.
							RoutedJob newjob = new RoutedJob(temp);
							TrackedJob x = jobsById.get(newjob.id);
							if( x != null )
							{
								x.endTime = temp.optLong("ewhen");	
							}
						} 
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
					notifyListeners(2,0);
					slowPoller.scheduleFire((Integer) data);
				}
				catch( JSONException e )
				{
					e.printStackTrace();
				}
				break;
			case GET_CLOSEDJOBS:
			try
			{
				JSONArray jobs = result.getJSONArray("jobs");
				// Closed jobs reuse lastTimestamp as their update time, so entries already updated
				// at that time stay unchanged.
				applyJobs(jobs, lastTimestamp);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			;
			break;
			default:
				break;
		}

	}

	public boolean upsertJob(RoutedJob job, boolean legacy, int tzo, long updateTime, boolean notify)
	{
		boolean updated = false;
		TrackedJob active = jobsById.get(job.id);
		if (active == null)
		{
			// A new id is stored only if it is complete with scheduledTime 0, or if it is legacy.
			// Otherwise it is dropped and a catch-up fetch is flagged.
			if( (job.isComplete() && job.scheduledTime == 0) || legacy )
			{
				TrackedJob newEntry = new TrackedJob(this, job, tzo, updateTime);
				jobsById.put(job.id, newEntry);
				updated = true;
			}
			else
			{
				fetchPending = true;
				Log.i(getClass().getName(), "received incomplete job! id: "+ job.id);
			}

		}
		else if ((active.lastUpdate < updateTime))
		{
			RoutedJob tempJob = active.job;
			// scheduledTime is always copied; each other field keeps its old value when the
			// incoming one is null.
			tempJob.scheduledTime = job.scheduledTime;
			tempJob.vehicleState = ((job.vehicleState == null) ? tempJob.vehicleState : job.vehicleState);
			tempJob.timings = ( (job.timings == null) ? tempJob.timings : job.timings );
			tempJob.client = ((job.client == null)?tempJob.client:job.client);
			tempJob.extra = ((job.extra==null)?tempJob.extra:job.extra);
			tempJob.account = ((job.account == null)?tempJob.account:job.account);
			tempJob.route = ((job.route == null)?tempJob.route:job.route);
				
			active.lastUpdate = updateTime;
				
			// A merge that leaves the job incomplete removes it and flags a catch-up, yet still
			// counts as updated.
			if( active.job.isComplete() == false )
			{
				jobsById.remove( job.id );
				fetchPending = true;
			}
			updated = true;
		}
		
		if( updated && notify )
		{
			notifyListeners(1,job.id);	
		}
				
		return updated;
	}

	public boolean upsertJobFromJson(JSONObject job, long timestamp, boolean notify)
	{
		boolean rval = false;
		try
		{
			RoutedJob newJob = new RoutedJob(job);
			// The presence of tzo marks a legacy entry, and optInt gives 0 when it is absent.
			boolean inHistory = job.has("tzo");
			rval = upsertJob(newJob, inHistory, job.optInt("tzo"), timestamp, notify);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return rval;

	}

	public JobsHandler getJobStore()
	{
		return jobStore;
	}


	public void removeListener(JobChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	public void removeRefreshListener( DelaySource x )
	{
		slowPoller.removeSource(x);
	}


	public void requestPoll()
	{
		if( connection.isLoggedIn() )
		{
			// This fires the poll now with a fresh counter token, which the reply passes to
			// fastPoller.scheduleFire.
			jobPollCallback.onFire(pollCounter++);
		}
	}
	
	public boolean isStale()
	{
		// True when logged in and lastTimestamp is more than 120000 behind
		// System.currentTimeMillis(). For example, at now 1,000,000 a timestamp of 870,000 gives
		// 930,000 < 940,000, so the store is stale.
		return connection.isLoggedIn() && ( (lastTimestamp+ 60*1000) < (System.currentTimeMillis() - 60*1000));
	}
	public ArrayList<TrackedJob> getCompleteJobs()
	{
		ArrayList<TrackedJob> rval = new ArrayList<TrackedJob>();
		for( TrackedJob x : jobsById.values() )
		{
			if( x.job.isComplete() )
			{
				rval.add( x );
			}
		}
		
		
		return rval;
	}
}
