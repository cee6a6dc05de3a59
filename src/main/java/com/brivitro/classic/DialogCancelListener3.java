/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by a back press.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Radio116830 radio;

    DialogCancelListener3(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
