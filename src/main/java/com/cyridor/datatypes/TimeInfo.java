/*
 * Parses a time entry from JSON. It returns null for null input or when ewhen is not positive, so
 * a missing ewhen (read as 0) also gives null.
 */
package com.cyridor.datatypes;

import org.json.JSONObject;

public final class TimeInfo {
    public static String pidKey = "pid";
    public static String ewhenKey = "ewhen";
    public static String tzoKey = "tzo";

    public long ewhen = 0;
    public long tzo = 0;
    public long pid = 0;

    public static TimeInfo fromJson(JSONObject json) {
        if (json != null) {
            TimeInfo ti = new TimeInfo();
            if (json != null) {
                ti.ewhen = json.optLong(ewhenKey);
                ti.tzo = json.optLong(tzoKey);
                ti.pid = json.optLong(pidKey);
            }
            if (ti.ewhen > 0)
                return ti;
        }
        return null;
    }
}
