/*
 * Closes dialog 3 and shows the long unable_to_get_track_info toast, with the activity as the
 * toast's context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class InfoUnavailableToast implements Runnable {
    final Radio116830 radio;

    InfoUnavailableToast(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
