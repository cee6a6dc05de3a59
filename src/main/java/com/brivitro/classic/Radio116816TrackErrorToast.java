/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, using radio as
 * its context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116816TrackErrorToast implements Runnable {

    final Radio116816 radio;

    Radio116816TrackErrorToast(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
