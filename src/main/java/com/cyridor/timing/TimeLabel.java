/*
 * Keys for the texts a LabelProvider supplies; TimeFormat uses asap and format_day_of_month.
 */
package com.cyridor.timing;

public enum TimeLabel {
	second_short, second_long, seconds_long, minute_short, minute_long, minutes_long, hour_short, hour_long, hours_long, asap, format_day_of_month;
}
