package com.brivitro.classic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from the parcel that its writeToParcel filled.
 */
final class SlidingPanel$SavedState$SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
