/*
 * Parcelable.Creator for BridgeProcessingRedirect; createFromParcel hands off to the
 * package-private Parcel constructor, and newArray allocates an array of the given size.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgeProcessingRedirectCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new BridgeProcessingRedirect(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BridgeProcessingRedirect[size];
    }
}
