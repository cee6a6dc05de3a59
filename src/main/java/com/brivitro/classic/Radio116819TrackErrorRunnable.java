package com.brivitro.classic;

import android.widget.Toast;

/**
 * Removes the loading dialog and reports that the track info could not be retrieved.
 */
final class Radio116819TrackErrorRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819TrackErrorRunnable(Radio116819 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
