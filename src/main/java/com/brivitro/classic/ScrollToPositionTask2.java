/*
 * Scrolls the given ScrollView to the vertical offset held in trackInfoScrollY, with no horizontal
 * offset.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Radio116830 radio;
    final ScrollView view;

    ScrollToPositionTask2(Radio116830 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
