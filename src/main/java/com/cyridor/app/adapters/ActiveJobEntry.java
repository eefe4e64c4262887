/*
 * Wraps a tracked job so it can be sorted: compareTo orders entries by job id, highest first, so
 * ids 9 and 5 sort as 9 then 5.
 */
package com.cyridor.app.adapters;

import com.cyridor.app.account.TrackedJob;

public final class ActiveJobEntry implements Comparable{
	public TrackedJob job;
	final RecentAdapter adapter;

	public ActiveJobEntry(RecentAdapter adapter, TrackedJob job) {
		this.adapter = adapter;
		this.job = job;
	}

	@Override
	public final int compareTo(Object o) {
		ActiveJobEntry b = (ActiveJobEntry) o;

		if (this.job.job.id < b.job.job.id) return 1;
		if (this.job.job.id > b.job.job.id) return -1;

		return 0;
	}
}
