package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancel handler for the track info request dialog
 */
final class CacheCancelListener implements DialogInterface.OnCancelListener {

    final Radio116839 radio;

    CacheCancelListener(Radio116839 radio) {
        this.radio = radio;
    }

    /**
     * Cancel event handler
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task is running; otherwise the task is cancelled before the pending
        // item and the task are cleared and dialog 3 is removed.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);

            radio.pendingItem = null;

            radio.currentTask = null;

            //Hide dialog
            this.radio.removeDialog(3);
        }
    }
}
