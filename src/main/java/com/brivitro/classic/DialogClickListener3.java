/*
 * A click on any dialog button clears Radio116838's showingTrackInfo flag; which button it was is
 * ignored.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

    final Radio116838 radio;

    DialogClickListener3(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
