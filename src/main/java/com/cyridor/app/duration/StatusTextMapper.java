/*
 * Turns numeric codes from offer replies, job states and booking errors into Android string
 * resource ids, using three static maps that populate() fills. Lookups return 0 when a code has no
 * entry, so callers must treat 0 as having no text. jobStatusResId checks status bits first and
 * consults the job-state map only for active jobs.
 */
package com.cyridor.app.duration;

import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.VehicleState;

import java.util.HashMap;

public final class StatusTextMapper {

    /**
     * The maps are created when the class loads, so a lookup before populate() returns 0 instead
     * of throwing, and calling populate() again just puts the same pairs again.
     */
    static HashMap<Integer,Integer> offerReplyIds=new HashMap<>();
    static HashMap<Integer,Integer> jobStateIds=new HashMap<>();
    static HashMap<Integer,Integer> bookerErrorIds=new HashMap<>();

    public static void populate()
    {
        offerReplyIds.put(2, R.string.offer_reply_timeout);
        offerReplyIds.put(3, R.string.offer_reply_clientcancel);
        offerReplyIds.put(4, R.string.offer_reply_assignedtoother);
        offerReplyIds.put(10, R.string.offer_reply_declined);
        offerReplyIds.put(11, R.string.offer_reply_notavailable);
        offerReplyIds.put(12, R.string.offer_reply_toofaraway);

        jobStateIds.put(0, R.string.job_state_inactive);
        jobStateIds.put(1, R.string.job_state_callout);
        jobStateIds.put(2, R.string.job_state_waiting);
        jobStateIds.put(3, R.string.job_state_pob);
        jobStateIds.put(4, R.string.job_state_delivered);

        // Each key is a multiple of 65536 (131072 = 2 × 65536, 524288 = 8 × 65536), so only exact
        // codes match. Key 0 gives the unknown-error text, while an unlisted code gives 0.
        bookerErrorIds.put(65536, R.string.booker_error_incomplete_job);
        bookerErrorIds.put(131072, R.string.booker_error_multiple_active_job);
        bookerErrorIds.put(196608, R.string.booker_error_multiple_asap_job);
        bookerErrorIds.put(458752, R.string.booker_error_no_available_vehicle);
        bookerErrorIds.put(524288, R.string.booker_error_outside_operating_hours);
        bookerErrorIds.put(393216, R.string.booker_error_route_too_long);
        bookerErrorIds.put(327680, R.string.booker_error_too_long_notice);
        bookerErrorIds.put(262144, R.string.booker_error_too_short_notice);
        bookerErrorIds.put(0,R.string.booker_error_unknown);

    }

    public static int offerReplyResId(int reply)
    {
        Integer v=offerReplyIds.get(reply);
        return v!=null ? v : 0;
    }

    /**
     * Example: status 0x10000, state 0 and a nonzero vehicle give job_vehicle_assigned. Status
     * 0x20000 fails the first test but passes the 0xe0000 test, giving canceled. Status 0 gives
     * closed. Because the active bit is tested first, a status with both bits set counts as
     * active.
     */
    public static int jobStatusResId(VehicleState jobState)
    {
        int resId = 0;

        // 0x10000: job is active; 0xe0000: job was canceled
        if( (jobState.status&0x10000)!=0 )
        {
            if (jobState.state != 0) {
                Integer v = jobStateIds.get(jobState.state);
                resId = v != null ? v : 0;
            }
            else {
                if (jobState.vehicle != 0) {
                    resId = R.string.job_vehicle_assigned;
                } else {
                    resId = R.string.job_vehicle_unassigned;
                }
            }
        } else if( (jobState.status&0xe0000)!=0 )
        {
            resId=R.string.job_status_canceled;
        } else {
            resId=R.string.job_status_closed;
        }

        return resId;
    }

    public static int bookerErrorResId(int errorCode)
    {
        Integer v=bookerErrorIds.get(errorCode);
        return v!=null ? v : 0;
    }
}
