/*
 * Scrolls the given view to the stored vertical position radio.trackInfoScrollY, with the
 * horizontal position fixed at 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116815ScrollRunnable implements Runnable {

    final Radio116815 radio;
    final ScrollView scrollView;

    Radio116815ScrollRunnable(Radio116815 r, ScrollView v) {
        radio = r;
        scrollView = v;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
