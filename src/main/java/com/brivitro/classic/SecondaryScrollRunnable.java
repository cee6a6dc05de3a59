/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY when run; for example, an
 * offset of 80 gives scrollTo(0, 80), and the field is read at run time, not at construction.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class SecondaryScrollRunnable implements Runnable {
    private final Radio116842 radio;
    private final ScrollView scrollView;

    SecondaryScrollRunnable(Radio116842 radio,
                            ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
