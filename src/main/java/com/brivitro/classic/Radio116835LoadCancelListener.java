/*
 * Clears showingTrackInfo when the user cancels the track info dialog, for example with the back
 * button.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116835LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio116835 radio;

    Radio116835LoadCancelListener(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
