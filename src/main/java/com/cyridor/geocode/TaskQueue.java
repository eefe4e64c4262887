/*
 * Runs geocode tasks one at a time in order: a task added to an empty queue starts at once, and
 * each finish starts the new head.
 */
package com.cyridor.geocode;

import java.util.ArrayList;
import java.util.List;

final class TaskQueue {
	final GeocoderService service;
	private List<GeocodeTask> tasks;
	
	TaskQueue(GeocoderService service)
	{
		this.service = service;
		tasks = new ArrayList<GeocodeTask>();
	}
	
	public final boolean enqueue(GeocodeTask task)
	{
		// Rejects a task already present, or any task when more than 10 are held, so at most 11
		// wait.
		if (tasks.contains(task) || tasks.size() > 10) {
			return false;
		} else {
			tasks.add(task);
		}
		
		if(tasks.size() == 1)
			tasks.get(0).start();
		
		return true;
	}
	
	public final void finish(GeocodeTask task) {		
		tasks.remove(task);

		if(tasks.size() > 0)
			tasks.get(0).start();
	}
}
