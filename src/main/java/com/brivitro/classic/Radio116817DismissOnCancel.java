package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} which is used to update
 * {@link Radio116817#showingTrackInfo}.
 */
final class Radio116817DismissOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817DismissOnCancel(Radio116817 radio) {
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
