package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling interrupts infoTask and drops it and its pending item. With no task, nothing
 * happens, and dialog 3 is not closed either.
 */
final class Radio116816CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio116816 radio;

    Radio116816CancelTaskListener(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }

}
