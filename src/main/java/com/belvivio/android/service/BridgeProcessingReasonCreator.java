/*
 * Parcelable.Creator for BridgeProcessingReason; createFromParcel hands off to the package-private
 * Parcel constructor, and newArray allocates an array of the given size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingReasonCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new BridgeProcessingReason(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BridgeProcessingReason[size];
    }
}
