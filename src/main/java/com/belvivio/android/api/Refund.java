/*
 * Refund holds one refund record that is parsed from JSON text and passed between Android
 * components as a Parcelable. fromJson fills only the fields whose keys are present and non-null,
 * and hands the nested transaction object to Transaction.fromJson. listFromJson runs fromJson on
 * each element of a JSON array. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order. CREATOR passes reading to RefundCreator, which calls the public
 * constructor that takes the extra byte.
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

public class Refund implements Parcelable {
    private String id;

    private Transaction transaction;

    private String amount;

    private String status;

    /**
     * Stays 0 when response_code is absent or null in the JSON.
     */
    private int responseCode;

    private String description;

    private boolean livemode;

    private Date createdAt;

    private Date updatedAt;

    private Refund() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    private Refund(Parcel in) {
        id = in.readString();
        transaction = in.readParcelable(Transaction.class.getClassLoader());
        amount = in.readString();
        status = in.readString();
        responseCode = in.readInt();
        description = in.readString();
        // The boolean travels as an int, 1 for true, and any non-zero value reads back as true.
        livemode = (in.readInt() != 0);
        // Dates travel as epoch milliseconds from Date.getTime.
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
    }

    // Used by RefundCreator to restore a parcelled instance.
    public Refund(Parcel in, byte marker) {
        this(in);
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to Refund object.
    */
    public static Refund fromJson(final String data) throws JSONException {
        // This is set once any known key has a non-null value. Input with only unknown or null
        // keys, such as {"foo":1} or {"id":null}, leaves it false and ends in the exception below.
        boolean hasData = false;
        Refund object = new Refund();

        JSONObject json = new JSONObject(data);

        if (!json.isNull("id")) {
            object.id = json.getString("id");
            hasData = true;
        }

        if (!json.isNull("transaction")) {
            // The nested object is turned back into JSON text and parsed on its own, so a
            // JSONException from Transaction.fromJson propagates out of this method.
            object.transaction = Transaction.fromJson(json.get("transaction").toString());
            hasData = true;
        }

        if (!json.isNull("amount")) {
            object.amount = json.getString("amount");
            hasData = true;
        }

        if (!json.isNull("status")) {
            object.status = json.getString("status");
            hasData = true;
        }

        if (!json.isNull("response_code")) {
            object.responseCode = json.getInt("response_code");
            hasData = true;
        }

        if (!json.isNull("description")) {
            object.description = json.getString("description");
            hasData = true;
        }

        if (!json.isNull("livemode")) {
            object.livemode = json.getBoolean("livemode");
            hasData = true;
        }

        if (!json.isNull("created_at")) {
            // created_at is taken as epoch milliseconds; for example, 1500 becomes a Date 1500 ms
            // after the epoch.
            object.createdAt = new Date( json.getLong("created_at") );
            hasData = true;
        }

        if (!json.isNull("updated_at")) {
            object.updatedAt = new Date( json.getLong("updated_at") );
            hasData = true;
        }


        if (!hasData) {
            throw new JSONException("Cannot parse Refund, no matching fields found ");
        }

        return object;
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to the collection of Refund objects.
    */
    public static Collection<Refund> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        // An empty array gives an empty list without calling fromJson. One bad element aborts the
        // whole call, because its exception is not caught. Arrays.asList wraps the array, so the
        // returned list has a fixed size.
        Refund[] ret = new Refund[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Refund.fromJson(json.get(i).toString());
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
        // writeParcelable stores the class name ahead of the content, or a null marker.
        // readParcelable in the constructor resolves it with Transaction's class loader.
        out.writeParcelable(transaction, 0);
        out.writeString(amount);
        out.writeString(status);
        out.writeInt(responseCode);
        out.writeString(description);
        out.writeInt((livemode ? 1 : 0));
        out.writeLong(createdAt.getTime());
        out.writeLong(updatedAt.getTime());
    }

    /**
     * Android finds this static field by name when it unparcels a Refund.
     */
    public static final Parcelable.Creator<Refund> CREATOR = new RefundCreator();
}
