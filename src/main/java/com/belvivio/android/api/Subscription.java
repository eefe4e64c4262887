/*
 * Subscription holds one subscription record that is parsed from JSON text and passed between
 * Android components as a Parcelable. fromJson sets only the fields whose keys are present and
 * non-null, and passes the nested client and offer objects to Client.fromJson and Offer.fromJson.
 * listFromJson applies fromJson to each element of a JSON array. writeToParcel and the private
 * Parcel constructor must keep the same field order. The only field guarded for null there is
 * canceledAt, which is preceded by a presence flag. CREATOR sends unparcelling through
 * SubscriptionCreator.
 */
package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription implements Parcelable {
    private String id;

    private boolean livemode;

    private boolean cancelAtPeriodEnd;

    private Date createdAt;

    private Date updatedAt;

    /**
     * Null unless canceled_at is present; the parcel format stores it behind a 1/0 flag, so null
     * survives a round trip.
     */
    private Date canceledAt;

    private Client client;

    private Offer offer;

    private Subscription() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would misread every following
     * value.
     */
    private Subscription(Parcel in) {
        id = in.readString();
        // Booleans are stored as ints, 1 for true; any non-zero value reads as true.
        livemode = (in.readInt() != 0);
        cancelAtPeriodEnd = (in.readInt() != 0);
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        // The canceled date is preceded by an int: 1 when present, 0 when null.
        canceledAt = (in.readInt() != 0) ? new Date(in.readLong()) : null;
        // The nested objects are read with their own class loaders, matching the writeParcelable
        // calls at the end of writeToParcel.
        client = in.readParcelable(Client.class.getClassLoader());
        offer = in.readParcelable(Offer.class.getClassLoader());
    }

    // Used by SubscriptionCreator to restore a parcelled instance.
    public Subscription(Parcel in, byte marker) {
        this(in);
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to Subscription object.
    */
    public static Subscription fromJson(final String data) throws JSONException {
        // Becomes true when any known key has a non-null value; otherwise the method throws, for
        // example for {} or {"offer":null}.
        boolean hasData = false;
        Subscription object = new Subscription();

        JSONObject json = new JSONObject(data);

        if (!json.isNull("id")) {
            object.id = json.getString("id");
            hasData = true;
        }

        if (!json.isNull("livemode")) {
            object.livemode = json.getBoolean("livemode");
            hasData = true;
        }

        if (!json.isNull("cancel_at_period_end")) {
            object.cancelAtPeriodEnd = json.getBoolean("cancel_at_period_end");
            hasData = true;
        }

        if (!json.isNull("created_at")) {
            // Timestamps are epoch milliseconds; created_at 2000 becomes a Date 2000 ms after the
            // epoch.
            object.createdAt = new Date( json.getLong("created_at") );
            hasData = true;
        }

        if (!json.isNull("updated_at")) {
            object.updatedAt = new Date( json.getLong("updated_at") );
            hasData = true;
        }

        if (!json.isNull("canceled_at")) {
            object.canceledAt = new Date( json.getLong("canceled_at") );
            hasData = true;
        }

        if (!json.isNull("clients")) {
            // The client field is filled from the "clients" key; its value is re-serialized to
            // text and parsed by Client.fromJson.
            object.client = Client.fromJson(json.get("clients").toString());
            hasData = true;
        }

        if (!json.isNull("offer")) {
            object.offer = Offer.fromJson(json.get("offer").toString());
            hasData = true;
        }


        if (!hasData) {
            throw new JSONException("Cannot parse Subscription, no matching fields found ");
        }

        return object;
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to the collection of Subscription objects.
    */
    public static Collection<Subscription> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        // An empty array yields an empty list. A failing element throws out of the whole call. The
        // result is a fixed-size list over the array.
        Subscription[] ret = new Subscription[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Subscription.fromJson(json.get(i).toString());
        }

        return Arrays.asList(ret);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * See {@link android.os.Parcelable#writeToParcel(Parcel, int)}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt((livemode ? 1 : 0));
        out.writeInt((cancelAtPeriodEnd ? 1 : 0));
        out.writeLong(createdAt.getTime());
        out.writeLong(updatedAt.getTime());
        // Writes 1 and then the millisecond value when a cancel date exists, or a single 0
        // otherwise, matching the conditional read in the constructor.
        out.writeInt((canceledAt != null ? 1 : 0));
        if (canceledAt != null) {
            out.writeLong(canceledAt.getTime());
        }
        out.writeParcelable(client, 0);
        out.writeParcelable(offer, 0);
    }

    /**
     * Android looks up this static field by name to rebuild Subscription objects from a Parcel.
     */
    public static final Parcelable.Creator<Subscription> CREATOR = new SubscriptionCreator();
}
