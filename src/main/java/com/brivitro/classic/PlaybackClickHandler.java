package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Click handler for track info display dialog
 */
final class PlaybackClickHandler implements DialogInterface.OnClickListener {

    final Radio116840 radio;

    PlaybackClickHandler(Radio116840 radio) {
        this.radio = radio;
    }

    /**
     * Click event handler
     *
     * @param dialog DialogInterface
     * @param which  int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is ignored; the cancel handler covers other
        // dismissals.
        this.radio.showingTrackInfo = false;
    }
}
