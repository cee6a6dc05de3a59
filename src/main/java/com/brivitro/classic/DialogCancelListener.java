/*
 * When the dialog is cancelled, clears the screen's showingTrackInfo flag, so the track-info
 * dialog no longer counts as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio116828 radio;

    DialogCancelListener(Radio116828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
