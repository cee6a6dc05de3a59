package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Click handler for track info display dialog
 */
final class PlaybackClickListener implements DialogInterface.OnClickListener {

    final Radio116839 radio;

    PlaybackClickListener(Radio116839 radio) {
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
        // Any button clears the flag, since which is ignored; the cancel listener covers other
        // dismissals.
        this.radio.showingTrackInfo = false;
    }
}
