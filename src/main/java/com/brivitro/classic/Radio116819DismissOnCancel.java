package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} of the track info dialog (2), which is used to update
 * {@link Radio116819#showingTrackInfo}.
 */
final class Radio116819DismissOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819DismissOnCancel(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog, e.g. with the back key, clears showingTrackInfo.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
