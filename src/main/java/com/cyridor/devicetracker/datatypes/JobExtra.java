package com.cyridor.devicetracker.datatypes;

import com.cyridor.datatypes.PriceInfo;

/**
 * A job's extra data. tags holds JSON object text.
 */
public final class JobExtra {
	public String info = "";
	public String tags = "{}";
	public String reference;
	public String project;
	public String costCode;
	public PriceInfo fare;
	public int payw;
	public int grg;
	public int pidx;
	public int vtype;
}
