package com.cyridor.options;

import org.json.JSONException;
import org.json.JSONObject;

/** Base class for options read from JSON. */
public class Option {
    /* JSON fields */
    /**
     * Type as an integer (only 1 is handled).
     */
    static public String typeKey = "g";

    /**
     * Subtype as an integer (only 1 is handled).
     */
    static public String subtypeKey = "t";

    /** Version, always 1. */
    final public int version;

    public Option() {
        version = 1;
    }

    /**
     * Returns a TypedOption only for type 1 with subtype 1, and null for any other value.
     */
    static public Option fromJson(JSONObject data) throws JSONException {
        // getInt throws JSONException when the type or subtype key is missing or not numeric, so
        // the caller sees an exception instead of null.
        switch (data.getInt(typeKey)) {
            case 1:
                switch (data.getInt(subtypeKey)) {
                    case 1:
                        return new TypedOption(data);
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
