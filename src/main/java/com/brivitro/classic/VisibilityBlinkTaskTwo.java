package com.brivitro.classic;

import android.view.View;

final class VisibilityBlinkTaskTwo implements Runnable {
    final Radio116831 radio;

    VisibilityBlinkTaskTwo(Radio116831 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean showFlag = false;
        // Each run shows or hides the view from the flag, then flips the flag, so repeated runs
        // blink.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!radio.blinkVisible) {
                showFlag = true;
            }
            radio.blinkVisible = showFlag;
        }
    }
}
