/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116815CancelListener implements DialogInterface.OnCancelListener {

    final Radio116815 radio;

    Radio116815CancelListener(Radio116815 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
