/*
 * Cancelling dialog 3 cancels the running track-info task with interruption, clears
 * gettingTrackInfo and the task reference, then removes the dialog; without a task nothing
 * happens.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskOnCancelB implements DialogInterface.OnCancelListener {
    final Radio116824 radio;

    CancelTaskOnCancelB(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.gettingTrackInfo = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
