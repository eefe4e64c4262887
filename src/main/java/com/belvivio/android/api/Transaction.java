/*
 * Transaction holds one transaction record that is parsed from JSON text and passed between
 * Android components as a Parcelable, and Refund embeds it. fromJson sets only the fields whose
 * keys are present and non-null. It passes the nested payment, preauthorization and client objects
 * to their own fromJson methods. listFromJson applies fromJson to each element of a JSON array.
 * writeToParcel and the private Parcel constructor must list the fields in the same order. The
 * three nested Parcelables are written last and read back with their own class loaders. CREATOR
 * sends unparcelling through TransactionCreator.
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

public class Transaction implements Parcelable {
    private String id;

    /**
     * Kept as the JSON value's string form, whereas originAmount is read as an int.
     */
    private String amount;

    /**
     * Stays 0 when origin_amount is absent or null; the same holds for responseCode.
     */
    private int originAmount;

    private int responseCode;

    private String currency;

    private String status;

    private String description;

    private boolean livemode;

    private Date createdAt;

    private Date updatedAt;

    private Payment payment;

    private Preauthorization preauthorization;

    private Client client;

    private Transaction() {
    }

    /**
     * Field order here must match writeToParcel exactly, including the two ints directly after
     * amount; swapping any pair would corrupt the values read after it.
     */
    private Transaction(Parcel in) {
        id = in.readString();
        amount = in.readString();
        originAmount = in.readInt();
        responseCode = in.readInt();
        currency = in.readString();
        status = in.readString();
        description = in.readString();
        // The boolean comes back from an int, where any non-zero value means true.
        livemode = (in.readInt() != 0);
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        // Each nested object comes back through readParcelable with its class's loader, in the
        // order payment, preauthorization, client.
        payment = in.readParcelable(Payment.class.getClassLoader());
        preauthorization = in.readParcelable(Preauthorization.class.getClassLoader());
        client = in.readParcelable(Client.class.getClassLoader());
    }

    // Used by TransactionCreator to restore a parcelled instance.
    public Transaction(Parcel in, byte marker) {
        this(in);
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to Transaction object.
    */
    public static Transaction fromJson(final String data) throws JSONException {
        // Set by any recognised non-null key; if none is found, as with {"foo":1}, the method ends
        // in a JSONException.
        boolean hasData = false;
        Transaction object = new Transaction();

        JSONObject json = new JSONObject(data);

        if (!json.isNull("id")) {
            object.id = json.getString("id");
            hasData = true;
        }

        if (!json.isNull("amount")) {
            object.amount = json.getString("amount");
            hasData = true;
        }

        if (!json.isNull("origin_amount")) {
            // getInt raises JSONException when the value can't be read as a number, which aborts
            // the whole parse.
            object.originAmount = json.getInt("origin_amount");
            hasData = true;
        }

        if (!json.isNull("response_code")) {
            object.responseCode = json.getInt("response_code");
            hasData = true;
        }

        if (!json.isNull("currency")) {
            object.currency = json.getString("currency");
            hasData = true;
        }

        if (!json.isNull("status")) {
            object.status = json.getString("status");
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
            // created_at and updated_at are epoch milliseconds; for example, 3000 becomes a Date
            // 3000 ms after the epoch.
            object.createdAt = new Date( json.getLong("created_at") );
            hasData = true;
        }

        if (!json.isNull("updated_at")) {
            object.updatedAt = new Date( json.getLong("updated_at") );
            hasData = true;
        }

        if (!json.isNull("payment")) {
            // Nested objects are converted back to text and parsed separately, so their parse
            // errors propagate as this method's JSONException.
            object.payment = Payment.fromJson(json.get("payment").toString());
            hasData = true;
        }

        if (!json.isNull("preauthorization")) {
            object.preauthorization = Preauthorization.fromJson(json.get("preauthorization").toString());
            hasData = true;
        }

        if (!json.isNull("client")) {
            object.client = Client.fromJson(json.get("client").toString());
            hasData = true;
        }


        if (!hasData) {
            throw new JSONException("Cannot parse Transaction, no matching fields found ");
        }

        return object;
    }

    /*
    * This method is used internally by the application.
    * It provides the conversion of information from
    * JSON-format to the collection of Transaction objects.
    */
    public static Collection<Transaction> listFromJson(final String data) throws JSONException {
        JSONArray json = new JSONArray(data);
        // An empty array gives an empty list without any fromJson call. One unparsable element
        // fails the whole call. The list is a fixed-size view over the array.
        Transaction[] ret = new Transaction[json.length()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Transaction.fromJson(json.get(i).toString());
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
        out.writeString(amount);
        // The two ints sit between amount and currency; the constructor reads them back at the
        // same position.
        out.writeInt(originAmount);
        out.writeInt(responseCode);
        out.writeString(currency);
        out.writeString(status);
        out.writeString(description);
        out.writeInt((livemode ? 1 : 0));
        out.writeLong(createdAt.getTime());
        out.writeLong(updatedAt.getTime());
        // writeParcelable records the class name, or a null marker, ahead of each nested object so
        // readParcelable can rebuild it.
        out.writeParcelable(payment, 0);
        out.writeParcelable(preauthorization, 0);
        out.writeParcelable(client, 0);
    }

    /**
     * Android reads this static field by name to unparcel a Transaction, including the one nested
     * inside a Refund.
     */
    public static final Parcelable.Creator<Transaction> CREATOR = new TransactionCreator();
}
