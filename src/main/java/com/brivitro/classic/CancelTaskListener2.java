/*
 * When the dialog is cancelled while an info task exists, cancels it with interruption, clears the
 * pending item and the task through Radio116829, and removes dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Radio116829 radio;

    CancelTaskListener2(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio116829.clearPendingItem(radio);
            Radio116829.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
