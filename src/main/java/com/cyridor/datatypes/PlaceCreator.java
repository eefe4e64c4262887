/*
 * Unparcels Place objects for Place.CREATOR by delegating to Place's package-private Parcel
 * constructor.
 */
package com.cyridor.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Place(in, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Place[size];
    }
}
