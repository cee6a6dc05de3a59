/*
 * Clears showingTrackInfo when the dialog button is pressed, so both ways of closing reset the
 * flag.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116835LoadOkListener implements DialogInterface.OnClickListener {
    final Radio116835 radio;

    Radio116835LoadOkListener(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
