/*
 * Scrolls the given view to the stored vertical position radio.scrollY, with the horizontal
 * position fixed at 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116816ScrollRunnable implements Runnable {

    final Radio116816 radio;
    final ScrollView scrollView;

    Radio116816ScrollRunnable(Radio116816 r, ScrollView v) {
        radio = r;
        scrollView = v;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.scrollY);
    }

}
