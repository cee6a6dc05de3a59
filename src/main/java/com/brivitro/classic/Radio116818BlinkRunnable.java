package com.brivitro.classic;

import android.view.View;

/**
 * Helper-{@link Runnable} for toggling the visibility of the track current time
 * field.
 */
final class Radio116818BlinkRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818BlinkRunnable(Radio116818 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips blinkVisible, so repeated runs alternate the time field between visible and
     * invisible. Nothing happens while currentTimeView is null.
     */
    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
