/*
 * Closes dialog 3 on Radio116838 and shows a long unable_to_get_track_info toast, using the
 * activity as its context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    final Radio116838 radio;

    ShowTrackInfoErrorRunnable(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
