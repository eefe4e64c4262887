/*
 * Rebuilds Refund objects from a Parcel and allocates Refund arrays for Refund's CREATOR field.
 */
package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class RefundCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new Refund(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new Refund[size];
    }
}
