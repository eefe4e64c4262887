/*
 * Slot that pairs an index with an optional location node. hasNode needs the node to be present
 * and valid. describeNode returns an empty string when no node is set.
 */
package com.cyridor.datatypes.address;

public final class StopHolder {
	
	private int index = 0;
	private LocationNode node = null;
	private long timestamp = 0L;
	
	public StopHolder(int nindex) {
		this.index = nindex;
	}

	public final LocationNode getNode() {
		return this.node;
	}
	
	public final void setNode(LocationNode nnode) {
		this.node = nnode;
	}
	

	
	public final boolean hasNode() {
		// A node that is present but fails isValid counts as no node.
		return  this.node != null  &&  this.node.isValid();
	}
	

	public final String describeNode() {
		if (this.node != null) {
			return this.node.describe();
		} else {
			return "";
		}
	}
	



}
