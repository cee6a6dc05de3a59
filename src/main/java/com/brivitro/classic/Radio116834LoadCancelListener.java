/*
 * Clears showingTrackInfo when the user cancels the track info dialog, for example with the back
 * button.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116834LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio116834 radio;

    Radio116834LoadCancelListener(Radio116834 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
