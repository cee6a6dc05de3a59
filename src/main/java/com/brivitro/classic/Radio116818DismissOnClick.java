package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnClickListener} which is used to update
 * {@link Radio116818#showingTrackInfo}.
 */
final class Radio116818DismissOnClick implements DialogInterface.OnClickListener {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818DismissOnClick(Radio116818 radio) {
        this.radio = radio;
    }

    /**
     * Any button clears showingTrackInfo; which is ignored, so every button behaves the same.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
