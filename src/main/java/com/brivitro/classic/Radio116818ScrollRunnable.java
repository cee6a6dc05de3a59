package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Helper-{@link Runnable} used for scrolling the track info into view.
 */
final class Radio116818ScrollRunnable implements Runnable {

    /**
     * Target.
     */
    final ScrollView scrollView;

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818ScrollRunnable(Radio116818 radio, ScrollView scrollView) {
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
