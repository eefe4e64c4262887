/*
 * Parses a price entry from JSON, returning null when the input is null or the price reads as
 * zero.
 */
package com.cyridor.datatypes;

import org.json.JSONObject;

public final class PriceInfo {
    public static String pidKey = "pid";
    public static String priceKey = "price";
    public static String currencyKey = "currency";
    public static String typeKey = "type";

    public long pid = 0;
    public int type = 0;
    public float price = 0;
    public String currency = "";

    private PriceInfo() {
        this.pid = 0;
    }

    public static PriceInfo fromJson(JSONObject json) {
        if (json != null) {
            PriceInfo pi = new PriceInfo();
            if (json != null) {
                pi.pid = json.optLong(pidKey);
                // A missing price makes optDouble return NaN, which is not 0, so such an entry is
                // still returned.
                pi.price = (float) json.optDouble(priceKey);
                pi.currency = json.optString(currencyKey);
                pi.type = json.optInt(typeKey);
            }
            if (pi.price != 0)
                return pi;
        }
        return null;
    }
}
