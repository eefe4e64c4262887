/*
 * Callback through which a provider row reports the id of the tapped option.
 */
package com.cyridor.app.adapters;

public interface JobSelectListener {
	public void onSelect(long jobId);
}
