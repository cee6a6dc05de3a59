package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} which is used to interrupt
 * the retrieval of the track info.
 */
final class Radio116818CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818CancelTaskOnCancel(Radio116818 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to stop, and dialog 3 is left in place.
        if (this.radio.infoTask != null) {
            // cancel(true) may interrupt the running background thread, not only skip its result.
            this.radio.infoTask.cancel(true);
            this.radio.trackInfoItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
