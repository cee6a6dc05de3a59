/*
 * When the dialog is cancelled while a track-info task exists, cancels that task with
 * interruption, drops the task and pending item, and removes dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio116828 radio;

    CancelTaskListener(Radio116828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
