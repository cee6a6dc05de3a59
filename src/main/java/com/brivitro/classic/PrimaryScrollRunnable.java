/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY when run; for example, an
 * offset of 120 gives scrollTo(0, 120).
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {
    private final Radio116841 radio;
    private final ScrollView scrollView;

    PrimaryScrollRunnable(Radio116841 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
