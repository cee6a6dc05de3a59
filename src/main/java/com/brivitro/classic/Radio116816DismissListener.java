/*
 * Clears radio.showingTrackInfo when any button of the dialog this listener is attached to is
 * clicked.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116816DismissListener implements DialogInterface.OnClickListener {

    final Radio116816 radio;

    Radio116816DismissListener(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
