/*
 * Polls the server for pending-job data on a repeating trigger and passes each answer to the offer
 * monitor and the job tracker. When the DelayedTrigger fires, requestListener sends getPendingJob
 * with the tracker's active job id and timestamp, the last received "ts", and the trigger token.
 * jobListener checks the token, applies the JSON and reschedules the trigger with the same token.
 * The same trigger is handed to JobStatusMonitor and JobTracker. While the session is logged out,
 * the trigger is disarmed instead of sending a request.
 */
package com.cyridor.app.account;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.api.BookerApi;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.network.ResultCallback;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.timing.TriggerListener;

public final class BookingHub {

    SessionManager host;
    BookerApi requestSender;
    long lastTimestamp = 0;
    DelayedTrigger requestQueue;
    JobStatusMonitor offerMonitor;
    JobTracker jobTracker;
    JobStore jobs;
    Handler handler;

    public BookingHub(SessionManager host, BookerApi requestor, JobStore jobs, TrackerDataManager trackerDataManager) {
        // new Handler() binds to the Looper of the calling thread, so the hub must be constructed
        // on a thread that has one.
        handler = new Handler();

        this.host = host;
        this.requestSender = requestor;
        this.jobs = jobs;
        // requestListener and jobListener are field initializers, which run before this
        // constructor body, so requestListener is already set when it is passed to the trigger.
        requestQueue = new DelayedTrigger(handler, 0, requestListener);
        offerMonitor = new JobStatusMonitor(requestQueue);
        jobTracker = new JobTracker(trackerDataManager, jobs, requestQueue);

    }

    ResultCallback jobListener = new ResultCallback() {

        @Override
        public int onError(String path, Object caller, int errorCode) {
            switch (JobRequest.fromPath(path)) {
                case GET_PENDINGJOB: {
                    Integer token = (Integer) caller;
                    // Only a response carrying the trigger's current token is acted on; an error
                    // reschedules the poll without changing any state.
                    if (requestQueue.isCurrent(token)) {
                        requestQueue.scheduleFire(token);
                    }
                }
                break;
                default:

                    break;
            }
            return errorCode;
        }

        @Override
        public void onResult(String path, Object caller, JSONObject result) {
            switch (JobRequest.fromPath(path)) {
                case GET_PENDINGJOB: {
                    Integer token = (Integer) caller;
                    if (requestQueue.isCurrent(token)) {

                        try {
                            // "ts" is read first: if it is missing, the exception skips both apply
                            // calls, but the trigger is still rescheduled below.
                            lastTimestamp = result.getLong("ts");

                            offerMonitor.applyPendingJob(result);
                            jobTracker.applyUpdate(result);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        requestQueue.scheduleFire(token);
                    }
                }
                break;
                default:

                    break;
            }
        }
    };

    TriggerListener requestListener = new TriggerListener() {


        @Override
        public final void onFire(Integer token) {

            if (host.isLoggedIn()) {
                requestSender.getPendingJob(jobTracker.activeJobId, jobTracker.timestamp, lastTimestamp, jobListener, token);
            }
            else {
                // Once logged out, polling stops here rather than being rescheduled.
                requestQueue.disarm();
            }

        }
    };


    public final JobStatusMonitor getOfferMonitor() {
        return offerMonitor;
    }

    public final JobTracker getJobTracker() {
        return jobTracker;
    }

}
