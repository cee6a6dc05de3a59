package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Helper-{@link Runnable} used for scrolling the track info into view.
 */
final class Radio116819ScrollRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    /**
     * Target.
     */
    final ScrollView scrollView;

    Radio116819ScrollRunnable(Radio116819 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the vertical offset from trackInfoScrollY; the horizontal offset is always 0.
     */
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
