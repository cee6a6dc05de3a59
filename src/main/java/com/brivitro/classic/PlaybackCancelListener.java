/*
 * Clears Radio116839's showingTrackInfo on cancel, undoing the true that ItemInfoCallback3 and
 * ItemStartTask set before showDialog(2).
 */
package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Handler for track info display dialog
 */
final class PlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Radio116839 radio;

    PlaybackCancelListener(Radio116839 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
