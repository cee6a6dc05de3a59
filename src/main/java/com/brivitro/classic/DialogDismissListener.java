/*
 * Clears showingTrackInfo when any button of its dialog is clicked, without looking at which
 * button it was.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Radio116830 radio;

    DialogDismissListener(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
