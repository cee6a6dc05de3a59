/*
 * Removes dialog 3 and shows unable_to_get_track_info as a long toast with the activity as
 * context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnableB implements Runnable {
    final Radio116824 radio;

    ShowTrackInfoErrorRunnableB(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
