package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} which is used to update
 * {@link Radio116818#showingTrackInfo}.
 */
final class Radio116818DismissOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818DismissOnCancel(Radio116818 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog, e.g. with the back key, clears showingTrackInfo just as a button
     * click does.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
