/*
 * Clears radio.showingTrackInfo on any button click in the attached dialog, whichever button the
 * which argument names.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class PrimaryDialogClickListener implements DialogInterface.OnClickListener {
    private final Radio116841 radio;

    PrimaryDialogClickListener(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
