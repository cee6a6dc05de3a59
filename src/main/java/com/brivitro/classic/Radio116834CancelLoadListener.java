package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116834CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio116834 radio;

    Radio116834CancelLoadListener(Radio116834 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no trackInfoTask exists. Otherwise it cancels the task, clears the pending
     * item and task and removes dialog 3.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
