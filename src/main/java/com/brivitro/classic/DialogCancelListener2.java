/*
 * When the dialog is cancelled, clears the Radio116829 screen's showingTrackInfo flag, so the
 * dialog no longer counts as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio116829 radio;

    DialogCancelListener2(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
