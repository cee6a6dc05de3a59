package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnClickListener} of the track info dialog (2), which is used to update
 * {@link Radio116819#showingTrackInfo}.
 */
final class Radio116819DismissOnClick implements DialogInterface.OnClickListener {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819DismissOnClick(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * Any button clears showingTrackInfo.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
