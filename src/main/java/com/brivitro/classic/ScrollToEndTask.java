/*
 * Same scroll for Radio116839: x 0 and trackInfoScrollY as read when run, which ItemInfoCallback3
 * resets to 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Runnable for scrolling track info display
 */
final class ScrollToEndTask implements Runnable {

    final Radio116839 radio;
    final ScrollView view;

    ScrollToEndTask(Radio116839 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
