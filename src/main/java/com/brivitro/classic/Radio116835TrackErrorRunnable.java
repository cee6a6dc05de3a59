/*
 * Closes the loading dialog 3 and shows a long toast saying the track info could not be fetched;
 * task fields are not touched.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116835TrackErrorRunnable implements Runnable {
    final Radio116835 radio;

    Radio116835TrackErrorRunnable(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
