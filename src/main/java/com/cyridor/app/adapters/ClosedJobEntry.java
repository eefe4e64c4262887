/*
 * Wraps a tracked job for ClosedJobAdapter's sort: compareTo orders entries by job id, highest
 * first, so ids 9 and 5 sort as 9 then 5.
 */
package com.cyridor.app.adapters;

import com.cyridor.app.account.TrackedJob;

public final class ClosedJobEntry implements Comparable{
	public TrackedJob job;
	final ClosedJobAdapter adapter;

	public ClosedJobEntry(ClosedJobAdapter adapter, TrackedJob job) {
		this.adapter = adapter;
		this.job = job;
	}

	@Override
	public final int compareTo(Object o) {
		ClosedJobEntry b = (ClosedJobEntry) o;

		if (this.job.job.id < b.job.job.id) return 1;
		if (this.job.job.id > b.job.job.id) return -1;

		return 0;
	}
}
