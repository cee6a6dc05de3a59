/*
 * Clears showingTrackInfo when the dialog button is pressed, so both ways of closing reset the
 * flag.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116834LoadOkListener implements DialogInterface.OnClickListener {
    final Radio116834 radio;

    Radio116834LoadOkListener(Radio116834 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
