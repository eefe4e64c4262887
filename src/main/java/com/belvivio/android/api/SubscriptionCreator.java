/*
 * Rebuilds Subscription objects from a Parcel and allocates Subscription arrays, serving as
 * Subscription's CREATOR.
 */
package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class SubscriptionCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new Subscription(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new Subscription[size];
    }
}
