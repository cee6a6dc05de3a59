/*
 * Closes dialog 3 on a Radio116828 screen and shows a long toast saying the track info could not
 * be fetched.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Radio116828 radio;

    TrackInfoErrorRunnable4(Radio116828 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
