package com.brivitro.classic;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {
    final Radio116830 radio;

    VisibilityBlinkTask(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run shows the view when the flag is set, or hides it (INVISIBLE, keeping its space),
        // then flips the flag. Repeated runs make it blink.
        boolean showFlag = false;
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!radio.blinkVisible) {
                showFlag = true;
            }
            radio.blinkVisible = showFlag;
        }
    }
}
