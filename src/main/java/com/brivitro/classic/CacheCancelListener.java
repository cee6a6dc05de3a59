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
        // Does nothing when no task is running; otherwise the task is cancelled before the access
        // calls and the removal of dialog 3.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);

            Radio116839.access$5200(radio);

            Radio116839.access$4800(radio);

            //Hide dialog
            this.radio.removeDialog(3);
        }
    }
}
