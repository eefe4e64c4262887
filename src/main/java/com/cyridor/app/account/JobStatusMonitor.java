/*
 * Keeps one OfferStatus for the watched offer and tells registered ChangeListeners when it
 * changes. trackOffer picks the offer and adds or removes pollDelay on the shared poller, so
 * polling runs only while a nonzero offer is tracked. applyPendingJob copies state and job id from
 * a server reply and merges its replies. It then calls trackOffer(0), which ends tracking once the
 * pending job is missing or no longer in state 0.
 */
package com.cyridor.app.account;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyridor.devicetracker.datatypes.JobOffer;
import com.cyridor.devicetracker.datatypes.OfferReply;
import com.cyridor.devicetracker.datatypes.OfferStatus;
import com.cyridor.timing.DelayedTrigger;
import com.cyridor.timing.DelaySource;

public final class JobStatusMonitor
{
	DelaySource pollDelay = new DelaySource(2000);
	OfferStatus pendingState = new OfferStatus();
	ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	DelayedTrigger poller;

	public JobStatusMonitor(DelayedTrigger poller)
	{
		this.poller = poller;
	}

	public OfferStatus getPendingState()
	{
		return pendingState;
	}

	public void trackOffer(int offerId)
	{
		// Repeat calls with the same id do nothing, so they neither notify nor touch the poller. A
		// new id resets state to -1 and jobId to 0.
		if( pendingState.offerId != offerId )
		{
			if( offerId != pendingState.offerId )
			{
				pendingState.state = -1;
				pendingState.offerId = offerId;
				pendingState.jobId = 0;				
			}
	
			if (offerId != 0)
			{
				poller.addSource(pollDelay);
			}
			else
			{
				poller.removeSource(pollDelay);
			}
			
			notifyListeners();
		}
	}

	private void notifyListeners()
	{
        for (ChangeListener listener : changeListeners)
        {
            listener.onChanged();
        }
	}

	public void addListener(ChangeListener listener)
	{
		if (changeListeners.contains(listener) == false)
		{
			changeListeners.add(listener);
		}
	}

	public void applyPendingJob(JSONObject temp)
	{
		JobOffer pendingJob = null;
		try
		{
			// A reply without a pjob object leaves pendingJob null, which falls through to
			// trackOffer(0) below.
			temp = temp.optJSONObject("pjob");
			if (temp != null)
			{
				pendingJob = new JobOffer(temp);
				pendingState.state = pendingJob.state;
				pendingState.jobId = pendingJob.jobId;
				if (pendingState.offerId == pendingJob.offerId)
				{
					// merge replies into the known ones, updating matching entries
					int i;
					OfferReply tempReply;
					// openMax is read before the loop, so only replies known before this call are
					// searched, and replies appended during it are not compared with later ones.
					int openMax = pendingState.replies.size();
					for (OfferReply x : pendingJob.replies)
					{
						boolean found = false;
						for (i = 0; i < openMax; i++)
						{
							tempReply = pendingState.replies.get(i);
							if ((tempReply.companyId == x.companyId) && (tempReply.vehicleId == x.vehicleId))
							{
								tempReply.replyCode = x.replyCode;
								found = true;
								break;
							}
						}
						if (!found)
						{
							pendingState.replies.add(x);
						}
					}
				}
				else
				{
					pendingState.offerId = pendingJob.offerId;
					pendingState.replies = pendingJob.replies;
				}
				
				notifyListeners();
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (pendingJob == null)
		{
			trackOffer(0);
		}
		else if (pendingJob.offerId != pendingState.offerId)
		{
			trackOffer(0);
		}
		else if (pendingState.state != 0)
		{
			// Any state other than 0 ends tracking. For example, state 2 with a nonzero offerId
			// sets offerId and jobId to 0 and state to -1, and removes pollDelay.
			trackOffer(0);
		}

	}

	public void removeListener(ChangeListener listener)
	{
		changeListeners.remove(listener);
	}
}
