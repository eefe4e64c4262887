/*
 * Rebuilds Transaction objects from a Parcel and allocates Transaction arrays as Transaction's
 * CREATOR.
 */
package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new Transaction(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new Transaction[size];
    }
}
