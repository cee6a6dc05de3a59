package com.brivitro.classic;

import android.view.View;

/**
 * Helper-{@link Runnable} for toggling the visibility of the track current time
 * field.
 */
final class Radio116817BlinkRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817BlinkRunnable(Radio116817 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips blinkVisible, so repeated runs alternate the time field between visible and
     * invisible. Nothing happens while timeCurrentView is null.
     */
    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
