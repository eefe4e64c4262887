/*
 * Fetches assigned-vehicle information from the booker API for vehicle ids that the inherited base
 * has grouped by company. The base calls onVehiclesGrouped, which sends the request with this
 * object as the callback. A GET_ASSIGNEDVEHICLEINFOS reply goes to the inherited parseResponse. An
 * error for that request clears the inherited pendingIds and resets refreshScheduled. Both
 * callbacks ignore every other request type.
 */
package com.cyridor.app.map;

import android.os.Handler;

import com.cyridor.api.BookerApi;
import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.devicetracker.api.request.JobRequest;
import com.cyridor.network.NetworkStatusListener;
import com.cyridor.network.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class JobsHandler extends DeviceTrackerBase implements
        ResultCallback {

    BookerApi api;
    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread that has one.
     */
    Handler handler2;

    public JobsHandler(NetworkStatusListener liveStatusListener) {
        this.handler2 = new Handler();
        this.api = new BookerApi(liveStatusListener);
    }

    @Override
    public final int onError(String url, Object object, int responseCode) {
        JobRequest request = JobRequest.fromPath(url);
        switch (request) {
        case GET_ASSIGNEDVEHICLEINFOS:
            pendingIds.clear();
            this.refreshScheduled = false;
            break;
        default:
            break;
        }
        // The response code is passed back to the caller unchanged, whatever the request type.
        return responseCode;
    }

    @Override
    public final void onResult(String url, Object object, JSONObject json) {
        JobRequest request = JobRequest.fromPath(url);
        switch (request) {
        case GET_ASSIGNEDVEHICLEINFOS:
            parseResponse(json);
            break;
        default:
            break;
        }
    }

    @Override
    protected final void onVehiclesGrouped(HashMap<Integer, ArrayList<Integer>> hashMap) {
        this.api.getAssignedVehicleInfos(hashMap, this);
    }
}
