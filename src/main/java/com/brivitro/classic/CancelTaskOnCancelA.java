/*
 * When dialog 3 is cancelled, cancels the running resolve task with interruption, clears the
 * queued item and the task reference, and removes the dialog; without a task it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskOnCancelA implements DialogInterface.OnCancelListener {
    final Radio116823 radio;

    CancelTaskOnCancelA(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.resolveTask != null) {
            radio.resolveTask.cancel(true);
            Radio116823.clearQueuedItem(radio);
            Radio116823.clearResolveTask(radio);
            radio.removeDialog(3);
        }
    }
}
