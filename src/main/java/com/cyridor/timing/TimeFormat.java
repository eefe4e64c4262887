/*
 * Static helpers that turn durations and timestamps into display text. The time and date patterns
 * come from setFormats and the labels from setLabelProvider. formatTime and formatDate return null
 * before setFormats is called. formatRelativeTime needs the label provider for a zero time or a
 * time more than 22 hours ahead. All state is static and shared by every caller.
 */
package com.cyridor.timing;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public final class TimeFormat {
	public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat dateFormat;
	private static LabelProvider labels;
	public static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
	public static final Calendar calendar = Calendar.getInstance();
	final static SimpleDateFormat longTimeFormat = new SimpleDateFormat(
			"HH:mm:ss");
	final static SimpleDateFormat shortTimeFormat = new SimpleDateFormat(
			"HH:mm");

	// Example: 3725 s gives 62 minutes and 1 hour, so minsonly is 2 and secsonly is 5, which
	// prints "01:02:05"; 125 s prints "02:05".
	public static String formatDuration(int secs) {
		int mins = secs / 60;
		int hours = mins / 60;
		int minsonly = mins % 60;
		int secsonly = secs % 60;

		String result = "";
		if (hours > 0) {
			result = String.format("%s:%s:%s",
					(hours < 10 ? "0" : "") + hours,
					(minsonly < 10 ? "0" : "") + minsonly,
					(secsonly < 10 ? "0" : "") + secsonly);
		} else {
			result = String.format("%s:%s",
					(minsonly < 10 ? "0" : "") + minsonly,
					(secsonly < 10 ? "0" : "") + secsonly);
		}
		return result;
	}

	public static String formatTime(long timemillis) {
		String ret = null;
		if (timeFormat != null) {
			ret = timeFormat.format(new Date(timemillis));
		}
		return ret;
	}

	// timeZone is a millisecond offset that is added before formatting in UTC, so the text shows
	// that zone's clock time; 0 means the asap label, not the epoch.
	public static String formatRelativeTime(long timemillis, int timeZone) {
		String ret;
		if (timemillis == 0) {
			ret = labels.getLabel(TimeLabel.asap);

		} else {
			// A date prefix is added only for times more than 22 hours ahead; past times show only
			// HH:mm.
			boolean showdate = ((timemillis - System.currentTimeMillis()) > 22 * 60 * 60 * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat(
					(showdate ? labels.getLabel(TimeLabel.format_day_of_month)
							+ " " : "") + "HH:mm");
			sdf.setTimeZone(utcZone);
			ret = sdf.format(new Date(timemillis + timeZone));
		}

		return ret;
	}

	// A zero meetingTimezone leaves the time unchanged. Otherwise the meeting offset is added and
	// the phone's offset removed, because the formats use the default zone. Before setFormats
	// the text contains "null".
	public static String formatDateTime(long timeMillis, long meetingTimezone) {
		// Example: with a meeting offset of 3600000 and a phone offset of 7200000, the shown time
		// moves back one hour.
		TimeZone phoneTimezone = new GregorianCalendar().getTimeZone();
		long toshow = timeMillis;
		long correctedTimeMillis = toshow;
		if (meetingTimezone != 0) {
			correctedTimeMillis = correctedTimeMillis + meetingTimezone
					- phoneTimezone.getOffset(toshow);
		}
		return new StringBuilder(String.valueOf(formatTime(correctedTimeMillis))).append(" ")
				.append(formatDate(correctedTimeMillis)).toString();
	}

	public static void setLabelProvider(LabelProvider labelProvider) {
		labels = labelProvider;
	}

	public static void setFormats(String timeFormat, String dateFormat) {
		// The patterns are parsed here, so an invalid pattern throws IllegalArgumentException from
		// this call.
		TimeFormat.timeFormat = new SimpleDateFormat(timeFormat);
		TimeFormat.dateFormat = new SimpleDateFormat(dateFormat);
	}

	public static String formatDate(long timemillis) {
		String ret = null;
		if (dateFormat != null) {
			ret = dateFormat.format(new Date(timemillis));
		}
		return ret;
	}
}
