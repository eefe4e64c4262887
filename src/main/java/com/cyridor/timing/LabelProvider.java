/*
 * Supplies the texts and date pattern that TimeFormat needs, keyed by TimeLabel.
 */
package com.cyridor.timing;

public interface LabelProvider {
	public String getLabel(TimeLabel id);
}
