package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    final Radio116838 radio;

    CancelTaskListener3(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a task exists. cancel(true) may interrupt its thread, then the pending
        // item, the task and dialog 3 are cleared.
        if (this.radio.infoLoadTask != null) {
            this.radio.infoLoadTask.cancel(true);
            this.radio.pendingInfoItem = null;
            this.radio.infoLoadTask = null;
            this.radio.removeDialog(3);
        }
    }
}
