/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast, using the radio
 * activity as the context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class PrimaryToastErrorRunnable implements Runnable {
    private final Radio116841 radio;

    PrimaryToastErrorRunnable(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
