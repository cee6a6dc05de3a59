package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} which is used to interrupt
 * the retrieval of the track info.
 */
final class Radio116817CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817CancelTaskOnCancel(Radio116817 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to stop, and dialog 3 is left in place.
        if (this.radio.trackInfoLoadTask != null) {
            // cancel(true) may interrupt the running background thread, not only skip its result.
            this.radio.trackInfoLoadTask.cancel(true);
            this.radio.pendingTrackItem = null;
            this.radio.trackInfoLoadTask = null;
            this.radio.removeDialog(3);
        }
    }
}
