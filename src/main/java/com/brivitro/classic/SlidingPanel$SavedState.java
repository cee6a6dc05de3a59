/*
 * Saved view state that adds one int, openState, to the base view state. The int is read after the
 * superclass data and written after it, so the two orders must match.
 */
package com.brivitro.classic;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    /**
     * Parcel decoding goes through this separate creator class.
     */
    public static final Parcelable.Creator CREATOR = new SlidingPanel$SavedState$SavedStateCreator();

    int openState;

    private SlidingPanel$SavedState(final Parcel parcel) {
        super(parcel);
        this.openState = parcel.readInt();
    }

    /**
     * The byte argument is unused. This package-private constructor lets code outside the class
     * reach the private parcel constructor.
     */
    SlidingPanel$SavedState(final Parcel parcel, final byte ignored) {
        this(parcel);
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.openState);
    }
}
