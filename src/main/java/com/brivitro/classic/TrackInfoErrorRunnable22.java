/*
 * Closes dialog 3 on a Radio116829 screen and shows a long toast saying the track info could not
 * be fetched.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Radio116829 radio;

    TrackInfoErrorRunnable22(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
