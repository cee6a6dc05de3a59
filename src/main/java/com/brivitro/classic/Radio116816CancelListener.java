/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116816CancelListener implements DialogInterface.OnCancelListener {

    final Radio116816 radio;

    Radio116816CancelListener(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
