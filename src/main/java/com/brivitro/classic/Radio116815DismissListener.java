/*
 * Clears radio.showingTrackInfo when any button of the dialog this listener is attached to is
 * clicked.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116815DismissListener implements DialogInterface.OnClickListener {

    final Radio116815 radio;

    Radio116815DismissListener(Radio116815 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
