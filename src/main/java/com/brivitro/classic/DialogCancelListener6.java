/*
 * Whenever the dialog it is attached to is cancelled, Radio116838's showingTrackInfo flag is
 * cleared.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener6 implements android.content.DialogInterface.OnCancelListener {

    final Radio116838 radio;

    DialogCancelListener6(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
