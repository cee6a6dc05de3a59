/*
 * On a click of any button (which is ignored), clears the Radio116829 screen's showingTrackInfo
 * flag, marking the dialog as no longer shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Radio116829 radio;

    DialogOkListener2(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
