package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keys every API entity carries (id, livemode, created_at, updated_at). Client, Device, Offer,
 * Payment and Preauthorization read no others.
 */
abstract class Entity implements Parcelable {
    String id;

    boolean livemode;

    Date createdAt;

    Date updatedAt;

    public String getId() {
        return id;
    }

    /**
     * Reads the known keys; a missing or JSON null key leaves its field at the default.
     *
     * @return whether any known key was set.
     */
    final boolean readJson(final String data) throws JSONException {
        boolean hasData = false;
        JSONObject json = new JSONObject(data);
        if (!json.isNull("id")) {
            id = json.getString("id");
            hasData = true;
        }
        if (!json.isNull("livemode")) {
            livemode = json.getBoolean("livemode");
            hasData = true;
        }
        if (!json.isNull("created_at")) {
            // epoch milliseconds
            createdAt = new Date(json.getLong("created_at"));
            hasData = true;
        }
        if (!json.isNull("updated_at")) {
            updatedAt = new Date(json.getLong("updated_at"));
            hasData = true;
        }
        return hasData;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a date of -1 is absent.
     */
    final void readParcel(final Parcel in) {
        id = in.readString();
        livemode = (in.readInt() != 0);
        long created = in.readLong();
        long updated = in.readLong();
        createdAt = created == -1 ? null : new Date(created);
        updatedAt = updated == -1 ? null : new Date(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt((livemode ? 1 : 0));
        out.writeLong(createdAt == null ? -1 : createdAt.getTime());
        out.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
    }
}
