/*
 * Resets showingTrackInfo to false when any button of the dialog it is attached to is clicked; the
 * button index is ignored.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ClearFlagOnClickA implements DialogInterface.OnClickListener {
    final Radio116823 radio;

    ClearFlagOnClickA(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
