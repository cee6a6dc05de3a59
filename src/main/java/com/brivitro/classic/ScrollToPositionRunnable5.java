/*
 * Scrolls the given ScrollView vertically to Radio116838's trackInfoScrollY, read when run rather
 * than when built.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {

    final Radio116838 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Radio116838 activity, ScrollView scrollView) {
        this.radio = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
