package com.cyridor.devicetracker.datatypes;

/**
 * A driver rating for a job, as sent and read under "job_rating".
 */
public final class JobRating {
	public long job_id;
	public int rating;
	public String comment;
}
