/*
 * On cancel of the dialog, cancels Radio116841's metadata task with interruption, then starts and
 * stops the refresh timer in that order and removes dialog 3; without a task it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio116841 radio;

    PrimaryCancelTaskListener(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            radio.startRefreshTimer();
            radio.stopRefreshTimer();
            radio.removeDialog(3);
        }
    }
}
