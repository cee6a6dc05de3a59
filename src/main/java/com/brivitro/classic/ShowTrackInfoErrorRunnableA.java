/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, using the
 * activity as context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnableA implements Runnable {
    final Radio116823 radio;

    ShowTrackInfoErrorRunnableA(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
