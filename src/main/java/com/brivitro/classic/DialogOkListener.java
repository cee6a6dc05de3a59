/*
 * On a click of any button (which is ignored), clears showingTrackInfo, so the dialog no longer
 * counts as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio116828 radio;

    DialogOkListener(Radio116828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
