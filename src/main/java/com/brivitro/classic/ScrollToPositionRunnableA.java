package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnableA implements Runnable {
    final Radio116823 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableA(Radio116823 radio116823, ScrollView scrollview) {
        radio = radio116823;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset mTrackInfoScrollY. The horizontal position is always
        // reset to 0.
        scrollView.scrollTo(0, radio.mTrackInfoScrollY);
    }
}
