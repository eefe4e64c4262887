package com.cyridor.devicetracker.datatypes;

/**
 * A job's milestone times in milliseconds: start, arrival, passenger on board, dropoff, close.
 */
public final class JobTimes {
	public long start;
	public long arrival;
	public long pob;
	public long dropoff;
	public long close;
}
