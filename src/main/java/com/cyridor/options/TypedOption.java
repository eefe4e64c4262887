/*
 * Concrete option built by Option.fromJson when type and subtype are both 1. It carries a required
 * data string and an optional note.
 */
package com.cyridor.options;

import org.json.JSONException;
import org.json.JSONObject;

public final class TypedOption extends BaseOption {
    /**
     * JSON key of the option data.
     */
    static public String dataKey = "f";
    public String data;

    /**
     * JSON key of the optional note.
     */
    static public String noteKey = "n";
    public String note;

	/* package */ TypedOption(JSONObject json) throws JSONException {
        // getString throws JSONException when "f" is absent, which aborts construction.
        data = json.getString(dataKey);
        note = json.optString(noteKey, null);
    }

    @Override
    public final boolean equals(Object obj) {
        // getClass equality means only exact TypedOption instances can compare equal.
        if (obj != null && this.getClass() == obj.getClass()) {
            TypedOption opt = (TypedOption) obj;
            return this.version == opt.version && this.kind == opt.kind
                    && (this.note == null ? opt.note == null : this.note.equals(opt.note))
                    && (this.data == null ? opt.data == null : this.data.equals(opt.data));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Built only from fields that equals compares, so equal options hash alike. Java uses only
        // the low five bits of each shift distance.
        return ((this.kind << (version + 24)) << ((data != null ? data.hashCode() : 0) + 16 + (note != null ? note.hashCode() : 0)));
    }
}
