package com.cyridor.devicetracker.datatypes;

/**
 * The account stays null unless set.
 */
public final class Client2 {
	
	public long id;
	public String name;
	public String phone;
	public String account = null;
}
