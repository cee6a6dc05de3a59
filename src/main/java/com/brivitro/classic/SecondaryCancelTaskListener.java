/*
 * On cancel of the dialog, cancels Radio116842's metadata task with interruption, clears the
 * pending item and the task reference, then removes dialog 3; without a task it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio116842 radio;

    SecondaryCancelTaskListener(Radio116842 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            // The task is cancelled first, while its reference is still held.
            Radio116842.clearCurrentItem(radio);
            Radio116842.clearMetadataTask(radio);
            radio.removeDialog(3);
        }
    }
}
