/*
 * Sets showingTrackInfo back to false when the dialog this listener is attached to gets cancelled.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ClearFlagOnCancelB implements DialogInterface.OnCancelListener {
    final Radio116824 radio;

    ClearFlagOnCancelB(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
