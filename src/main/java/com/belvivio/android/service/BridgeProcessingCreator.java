/*
 * Parcelable.Creator for BridgeProcessing: createFromParcel calls the package-private Parcel
 * constructor, and newArray allocates an array of the requested size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new BridgeProcessing(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BridgeProcessing[size];
    }
}
