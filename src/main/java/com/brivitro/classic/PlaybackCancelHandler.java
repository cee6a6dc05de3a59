/*
 * Clears showingTrackInfo when the dialog it is set on is cancelled, undoing the true that is set
 * before showDialog(2).
 */
package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Handler for track info display dialog
 */
final class PlaybackCancelHandler implements DialogInterface.OnCancelListener {

    final Radio116840 radio;

    PlaybackCancelHandler(Radio116840 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
