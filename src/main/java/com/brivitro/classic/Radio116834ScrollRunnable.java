/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY at horizontal zero; a value
 * of 0 shows the top.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116834ScrollRunnable implements Runnable {
    final Radio116834 radio;
    final ScrollView scrollView;

    Radio116834ScrollRunnable(Radio116834 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
