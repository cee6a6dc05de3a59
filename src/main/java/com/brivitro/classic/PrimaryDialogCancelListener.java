/*
 * Clears radio.showingTrackInfo whenever the dialog this listener is attached to is cancelled, so
 * the flag no longer reports it shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class PrimaryDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Radio116841 radio;

    PrimaryDialogCancelListener(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
