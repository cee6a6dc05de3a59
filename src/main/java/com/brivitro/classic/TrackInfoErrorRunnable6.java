/*
 * Closes request dialog 3, then shows the unable_to_get_track_info toast for a long duration.
 * ItemLoadListener runs it directly after clearing currentTask and pendingItem.
 */
package com.brivitro.classic;

import android.widget.Toast;

/**
 * Runnable for handling track info retrieval errors
 */
final class TrackInfoErrorRunnable6 implements Runnable {

    final Radio116840 radio;

    TrackInfoErrorRunnable6(Radio116840 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
