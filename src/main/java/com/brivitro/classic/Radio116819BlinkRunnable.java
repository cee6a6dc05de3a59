package com.brivitro.classic;

import android.view.View;

/**
 * Helper-{@link Runnable} for toggling the visibility of the track current time field while
 * playback is paused (run by the activity's refreshTimer).
 */
final class Radio116819BlinkRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819BlinkRunnable(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips blinkVisible, so repeated runs alternate the time field between visible and
     * invisible. Nothing happens while currentTimeView is null.
     */
    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            this.radio.currentTimeView.setVisibility(this.radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
