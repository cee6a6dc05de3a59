package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnCancelListener} of the "getting track info" dialog (3): it
 * interrupts the retrieval of the track info.
 */
final class Radio116819CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819CancelTaskOnCancel(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * With no task there is nothing to stop, and dialog 3 is left in place.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
