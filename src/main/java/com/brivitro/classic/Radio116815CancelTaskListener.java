package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling interrupts infoTask and clears the pending item. With no task, nothing happens, and
 * dialog 3 is not closed either.
 */
final class Radio116815CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio116815 radio;

    Radio116815CancelTaskListener(Radio116815 r) {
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
