/*
 * Sets showingTrackInfo back to false on a click of any dialog button, whichever index is passed.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ClearFlagOnClickB implements DialogInterface.OnClickListener {
    final Radio116824 radio;

    ClearFlagOnClickB(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
