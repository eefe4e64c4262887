/*
 * Front end for job actions: each request method sends through one BookerApi with this object as
 * the result callback and the caller's listener as the tag. onResult and onError map the endpoint
 * path to a JobRequest and cast the tag to the listener type that request expects, skipping the
 * call when the tag is null or of another type. Each request method does nothing unless the host
 * reports a login, and add-job and offer requests are also gated by their state fields. Add-job,
 * cancel and route-update replies upsert the returned job into the JobStore, which shares the
 * BookerApi with the BookingHub.
 */
package com.cyridor.app.account;

import android.location.Location;

import com.cyridor.api.BookerApi;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.devicetracker.datatypes.Driver;
import com.cyridor.devicetracker.datatypes.E6Point;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.Leg;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.app.json.JsonHelper;
import com.cyridor.geocode.BestLocationProvider;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobController implements ResultCallback {
    /**
     * Compared by == against offerState and addJobState.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_PENDING = 1;
    /**
     * offerState guards offer requests and addJobState guards add-job requests. While either is
     * STATE_PENDING, a second request of that kind is dropped until a result or error sets it back
     * to idle.
     */
    int offerState;
    int addJobState;
    BookerApi requestSender;
    SessionManager host;
    JobStore jobSession;
    BookingHub bookingHub;
    BestLocationProvider locationSource;

    /**
     * The JobStore is built before the BookingHub because the hub takes it; both share the same
     * BookerApi and status listener.
     */
    public JobController(SessionManager host, NetworkStatusListener statusListener, TrackerDataManager vehicleTracker, BestLocationProvider locationProvider) {
        this.offerState = STATE_IDLE;
        this.addJobState = STATE_IDLE;
        this.host = host;
        this.requestSender = new BookerApi(statusListener);
        this.jobSession = new JobStore(host, this.requestSender, statusListener);
        this.bookingHub = new BookingHub(host, this.requestSender, this.jobSession, vehicleTracker);
        this.locationSource = locationProvider;
    }

    /**
     * Returns an empty object when no location is available; otherwise "loc" holds an E6Point
     * built from longitude, then latitude. Only add-job and offer requests send it.
     */
    private JSONObject buildLocationJson() {
        JSONObject json = new JSONObject();
        Location location = this.locationSource.getLocation();
        if (location != null) {
            try {
                json.put("loc", (new E6Point(location.getLongitude(), location.getLatitude())).toJsonArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return json;
    }

    @Override
    public final int onError(String endpoint, Object tag, int statusCode) {
        JobRequest request = JobRequest.fromPath(endpoint);
        switch (request) {
            case GET_JOBRATING:
                if (tag != null && tag instanceof RatingListener) {
                    ((RatingListener) tag).onRatingLoadFailed();
                }
                break;
            case POST_OFFERJOB:
                this.offerState = STATE_IDLE;
                if (tag != null && tag instanceof OfferListener) {
                    ((OfferListener) tag).onOfferFailed();
                }
                break;
            case POST_ADDJOB:
                // Reset before the callback, so the callback can retry at once.
                this.addJobState = STATE_IDLE;
                if (tag != null && tag instanceof JobCallback) {
                    ((JobCallback) tag).onAddJobFailed(statusCode);
                }
                break;
            case POST_UPDATEROUTE:
                if (tag != null && tag instanceof JobCallback) {
                    ((JobCallback) tag).onFailed();
                }
                break;
            case POST_SETJOBRATING:
                if (tag != null && tag instanceof RatingListener) {
                    ((RatingListener) tag).onRatingSaveFailed();
                }
                break;
            default:
                break;
        }

        return statusCode;
    }

    @Override
    public final void onResult(String endpoint, Object resultSet, JSONObject data) {
        JobRequest request = JobRequest.fromPath(endpoint);
        switch (request) {
            case GET_JOBRATING: {
                // Stays null when "job_rating" is missing or unparsable; the listener still gets
                // onRatingLoaded with null, not onRatingLoadFailed.
                JobRating r = null;

                try {
                    JSONObject ratingJson = data.getJSONObject("job_rating");
                    r = JsonHelper.fromJson(ratingJson, JobRating.class);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (resultSet != null && resultSet instanceof RatingListener) {
                    ((RatingListener) resultSet).onRatingLoaded(r);
                }
                break;
            }
            case GET_DRIVER_AVATAR: {
                // A missing "avatar" key passes null to onAvatarLoaded.
                String avatar = null;

                try {
                    avatar = data.getString("avatar");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (resultSet != null && resultSet instanceof DriverListener) {
                    ((DriverListener) resultSet).onAvatarLoaded(avatar);
                }
                break;
            }
            case POST_ADDJOB:
                try {
                    // Reset before parsing: a malformed reply leaves the state idle, but the
                    // JobCallback then gets neither onJobAdded nor onAddJobFailed.
                    this.addJobState = STATE_IDLE;
                    JSONObject jobJson = data.getJSONObject("job");
                    RoutedJob routedJob = new RoutedJob(jobJson);
                    // Presence is passed separately because optInt gives 0 for a missing "tzo",
                    // which would look like a real zero offset. A missing "ts" becomes 0.
                    boolean hasTimezoneOffset = jobJson.has("tzo");
                    int tzOffset = jobJson.optInt("tzo");
                    long ts = data.optLong("ts", 0L);
                    this.jobSession.upsertJob(routedJob, hasTimezoneOffset, tzOffset, ts, true);
                    if (resultSet != null && resultSet instanceof JobCallback) {
                        ((JobCallback) resultSet).onJobAdded(routedJob.id);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case GET_JOB_DRIVER:
                try {
                    // If "driver" is missing the listener is not called at all.
                    JSONObject driverJson = data.getJSONObject("driver");
                    if (resultSet != null && resultSet instanceof DriverListener) {
                        ((DriverListener) resultSet).onDriverLoaded(new Driver(driverJson));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case POST_SETJOBRATING:
                if (resultSet != null && resultSet instanceof RatingListener) {
                    RatingListener listener1 = (RatingListener) resultSet;
                    data.optLong("job_id", 0L);
                    listener1.onRatingSaved();
                }
                break;
            case POST_CANCELJOB:
                try {
                    JSONObject json = data.getJSONObject("job");
                    RoutedJob routedJob = new RoutedJob(json);
                    long ts = data.optLong("ts", 0L);
                    // No timezone is applied here: the presence flag is false and the offset 0.
                    this.jobSession.upsertJob(routedJob, false, 0, ts, true);
                    if (resultSet != null && resultSet instanceof JobCallback) {
                        long jobId = routedJob.id;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case POST_UPDATEROUTE:
                try {
                    JSONObject json = data.getJSONObject("job");
                    RoutedJob routedJob = new RoutedJob(json);
                    long ts = data.optLong("ts", 0L);
                    // Same upsert as for a cancel reply; the callback's onComplete runs only after
                    // the store is updated.
                    this.jobSession.upsertJob(routedJob, false, 0, ts, true);
                    if (resultSet != null && resultSet instanceof JobCallback) {
                        JobCallback callback = (JobCallback) resultSet;
                        long jobId = routedJob.id;
                        callback.onComplete();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case POST_OFFERJOB:
                try {
                    // Reset before parsing, so a reply without "offerid" still frees the next
                    // offer request but reaches no listener.
                    this.offerState = STATE_IDLE;
                    int offerId = data.getInt("offerid");
                    // The offer monitor starts tracking the id before the listener hears of it.
                    this.bookingHub.offerMonitor.trackOffer(offerId);
                    if (resultSet != null && resultSet instanceof OfferListener) {
                        ((OfferListener) resultSet).onOfferSent(offerId);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * When the user is not logged in or an add-job is already in flight the request is dropped and
     * the callback is never called. The state is set pending only after the send call returns.
     */
    public final void requestAddJob(JSONObject paymentInfo, JSONObject placeInfo, JobCallback callback) {
        if (this.host.isLoggedIn() && this.addJobState == STATE_IDLE) {
            this.requestSender.addJob(paymentInfo, placeInfo, this.buildLocationJson(), this, callback);
            this.addJobState = STATE_PENDING;
        }

    }

    /**
     * Reflects only offerState; a pending add-job request does not count.
     */
    public final boolean isJobPending() {
        return this.offerState == STATE_PENDING;
    }

    public final BookingHub getBookingHub() {
        return this.bookingHub;
    }

    public final JobStore getJobSession() {
        return this.jobSession;
    }

    // only one offer request is in flight at a time
    public final void requestOfferJob(int companyId, int driverId, RoutedJob job, OfferListener listener) {
        // Requests made while an offer is in flight are dropped, and their listener is never
        // called.
        if (this.host.isLoggedIn() && this.offerState == STATE_IDLE) {
            this.requestSender.offerJob(job, companyId, driverId, this.buildLocationJson(), this, listener);
            this.offerState = STATE_PENDING;
        }
    }

    public final void requestDriver(int driverId, DriverListener listener) {
        // Sends an avatar request, so the result arrives through onAvatarLoaded, not
        // onDriverLoaded.
        if (this.host.isLoggedIn()) {
            this.requestSender.getDriverAvatar(driverId, this, listener);
        }
    }

    public final void requestCancelOffer(int offerId, OfferListener listener) {
        if (this.host.isLoggedIn()) {
            this.requestSender.cancelOffer(offerId, this, listener);
        }
    }

    // jobId, rating, comment
    public final void requestSetRating(long jobId, int rating, String comment, RatingListener listener) {
        // Success reaches onRatingSaved and failure onRatingSaveFailed.
        if (this.host.isLoggedIn()) {
            this.requestSender.setJobRating(jobId, rating, comment, this, listener);
        }
    }

    public final void requestCancelJob(long jobId, JobCallback callback) {
        if (this.host.isLoggedIn()) {
            // A successful reply upserts the returned job into jobSession.
            this.requestSender.cancelJob(jobId, this, callback);
        }
    }

    public final void requestJobDriver(long jobId, DriverListener listener) {
        // A successful reply reaches onDriverLoaded with a Driver built from the "driver" object.
        if (this.host.isLoggedIn()) {
            this.requestSender.getJobDriver(jobId, this, listener);
        }
    }

    public final void requestUpdateRoute(long jobId, Leg leg, JobCallback callback) {
        // Success calls the callback's onComplete after the job is stored; failure calls onFailed.
        if (this.host.isLoggedIn()) {
           this.requestSender.updateRoute(jobId, leg, this, callback);
        }
    }

    public final void requestJobRating(long jobId, RatingListener listener) {
        // A failed request calls onRatingLoadFailed; see onResult for a reply without a rating.
        if (this.host.isLoggedIn()) {
            this.requestSender.getJobRating(jobId, this, listener);
        }
    }
}
