/*
 * Parcelable.Creator for BridgeProcessingReturn; createFromParcel hands off to the package-private
 * Parcel constructor, and newArray allocates an array of the given size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingReturnCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new BridgeProcessingReturn(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BridgeProcessingReturn[size];
    }
}
