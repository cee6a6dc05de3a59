/*
 * When its dialog is cancelled while a track info fetch is running, it cancels the fetch, clears
 * trackInfoTask, hides progress and removes dialog 3; with no fetch running it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    final Radio116830 radio;

    CancelLoadListener2(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.hideProgress();
            radio.removeDialog(3);
        }
    }
}
