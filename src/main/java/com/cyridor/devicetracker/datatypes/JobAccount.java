package com.cyridor.devicetracker.datatypes;

import java.util.List;

/**
 * A job's account data. ewhen is in milliseconds.
 */
public final class JobAccount {
	public int src;
	public int awhen;
	public int tcat;
	public int rvid;
	public int acid;
	public int recid;
	public long ewhen;
	public long driver;
	public long vawhen;
	public float ppaid;
	public String extSource;
	public Object creator;
	public List<Object> rejections;
}
