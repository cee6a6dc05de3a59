package com.brivitro.classic;

import android.widget.Toast;

/**
 * Runnable for handling track info retrieval errors
 */
final class TrackInfoErrorTask implements Runnable {

    final Radio116839 radio;

    TrackInfoErrorTask(Radio116839 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Request dialog 3 is removed before the toast.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
