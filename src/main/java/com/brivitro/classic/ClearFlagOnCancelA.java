/*
 * Resets showingTrackInfo to false when the dialog it is attached to is cancelled, for example by
 * the back key.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ClearFlagOnCancelA implements DialogInterface.OnCancelListener {
    final Radio116823 radio;

    ClearFlagOnCancelA(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
