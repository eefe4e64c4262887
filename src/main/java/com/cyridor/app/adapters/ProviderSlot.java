/*
 * Describes one header slot of ProviderListAdapter: a type, a label, and a row count and list
 * position that stay -1 until set.
 */
package com.cyridor.app.adapters;

final class ProviderSlot {
	/**
	 * A rowCount of 0 or more makes countVisibleSlots count this slot.
	 */
	public int rowCount = -1;
	public int position = -1;
	public int type = 0;
	public String label;
	final ProviderListAdapter adapter;

	public ProviderSlot(ProviderListAdapter adapter, int type, String label) {
		this.adapter = adapter;
		this.type = type;
		this.rowCount = -1;
		this.position = -1;
		this.label = label;
	}
}
