package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Helper-{@link Runnable} used for scrolling the track info into view.
 */
final class Radio116817ScrollRunnable implements Runnable {

    /**
     * Target.
     */
    final ScrollView scrollView;

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817ScrollRunnable(Radio116817 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the vertical offset from trackInfoScrollY; the horizontal offset is always reset to
     * 0.
     */
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
