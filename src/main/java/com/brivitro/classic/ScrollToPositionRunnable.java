/*
 * Scrolls the given ScrollView to the saved track-info offset, trackInfoScrollY, with x at 0; the
 * callbacks reset that offset to 0 for each new item.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio116828 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Radio116828 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
