package com.cyridor.app.account;

import com.cyridor.devicetracker.datatypes.RoutedJob;

public final class TrackedJob
{
	/**
	 * timezoneOffset holds the tzo value passed in. lastUpdate orders updates in JobStore.upsertJob.
	 */
	final JobStore tracker;
	public RoutedJob job;
	public int timezoneOffset = 0;
	long lastUpdate = 0;
	public long endTime = 0;

	TrackedJob(JobStore tracker, RoutedJob job, int tzo, long lastUpdate)
	{
		this.tracker = tracker;
		this.job = job;
		this.timezoneOffset = tzo;
		this.lastUpdate = lastUpdate;
	}
}
