/*
 * Client fields filled by Job.parseFrom; account stays null unless the JSON provides one.
 */
package com.cyridor.devicetracker.datatypes;

public final class JobClient {
	
	public long id;
	public String name;
	public String phone;
	public String account = null;
}
