/*
 * When the loading dialog is cancelled, stops the running track info task, interrupting its thread
 * if it has one. It then forgets the pending item and the task and removes dialog 3. If no task
 * exists, it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116835CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio116835 radio;

    Radio116835CancelLoadListener(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
