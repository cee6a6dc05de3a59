package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Helper-{@link DialogInterface.OnClickListener} which is used to update
 * {@link Radio116817#showingTrackInfo}.
 */
final class Radio116817DismissOnClick implements DialogInterface.OnClickListener {

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817DismissOnClick(Radio116817 radio) {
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
