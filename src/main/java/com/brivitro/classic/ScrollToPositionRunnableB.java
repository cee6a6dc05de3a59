/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY when run, with the
 * horizontal position always 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Radio116824 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Radio116824 radio116824, ScrollView scrollview) {
        radio = radio116824;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
