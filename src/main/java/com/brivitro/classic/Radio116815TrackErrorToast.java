/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, using radio as
 * its context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116815TrackErrorToast implements Runnable {

    final Radio116815 radio;

    Radio116815TrackErrorToast(Radio116815 r) {
        radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
