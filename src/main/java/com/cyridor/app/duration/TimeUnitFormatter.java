/*
 * Maps each TimeLabel key to a string resource read from the Resources given at construction. Code
 * that depends only on LabelProvider can then get localized unit names, the ASAP text and a
 * day-of-month format.
 */
package com.cyridor.app.duration;

import android.content.res.Resources;

import com.cyridor.timing.LabelProvider;
import com.cyridor.timing.TimeLabel;

public final class TimeUnitFormatter implements LabelProvider {
	
	Resources resources;
	
	/**
	 * Creates a time unit formatter that reads its labels from the given
	 * resources.
	 */
	public TimeUnitFormatter(Resources resources) {
		this.resources = resources;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cyridor.timing.LabelProvider#getLabel(com.cyridor.timing.TimeLabel)
	 */
	@Override
	public String getLabel(TimeLabel key) {
		// Short, singular and plural forms are separate keys, so the caller picks the form and
		// this method only looks it up.
		switch(key) {
			case second_short:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_second_short);
			case second_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_second_long);
			case seconds_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_seconds_long);
			case minute_short:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_minute_short);
			case minute_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_minute_long);
			case minutes_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_minutes_long);
			case hour_short:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_hour_short);
			case hour_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_hour_long);
			case hours_long:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_hours_long);
			case asap:
				return resources.getString(com.cyridor.bluegrass.app.R.string.time_ASAP);
			case format_day_of_month:
				return resources.getString(com.cyridor.bluegrass.app.R.string.brand_format_day_of_month);
		}
		// A key with no case here yields an empty string rather than an exception.
		return "";
	}
}
