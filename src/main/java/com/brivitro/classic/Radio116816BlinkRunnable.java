package com.brivitro.classic;

import android.view.View;

/**
 * Toggles the time view on each run: shown when blinkVisible was set, hidden otherwise, and the
 * flag flips. No view means no change.
 */
final class Radio116816BlinkRunnable implements Runnable {

    final Radio116816 radio;

    Radio116816BlinkRunnable(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void run() {
        boolean showNext = false;
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (radio.blinkVisible) {
                showNext = false;
            } else {
                showNext = true;
            }
            radio.blinkVisible = showNext;
        }
    }

}
