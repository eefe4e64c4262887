package com.cyridor.app.account;

/**
 * JobStore sends type 1 with a job id, or id 0 for a batch, and type 2 with id 0 after end
 * times refresh.
 */
public interface JobChangeListener
{
	public void onJobChanged( int changeType, long updateJobId );
}
