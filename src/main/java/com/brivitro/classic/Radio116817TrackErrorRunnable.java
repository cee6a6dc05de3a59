package com.brivitro.classic;

import android.widget.Toast;

/**
 * Removes the loading dialog and reports that the track info could not be
 * retrieved.
 */
final class Radio116817TrackErrorRunnable implements Runnable {
    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817TrackErrorRunnable(Radio116817 radio) {
        this.radio = radio;
    }

    /**
     * Removes dialog 3, then shows a long error toast with the activity as its context.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
