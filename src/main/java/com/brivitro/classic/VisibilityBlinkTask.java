package com.brivitro.classic;

final class VisibilityBlinkTask implements Runnable {
    final Radio116830 radio;

    VisibilityBlinkTask(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run shows the view (VISIBLE, 0) when the flag is set, or hides it (INVISIBLE, 4,
        // keeping its space), then flips the flag. Repeated runs make it blink.
        boolean showFlag = false;
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            if (!radio.blinkVisible) {
                showFlag = true;
            }
            radio.blinkVisible = showFlag;
        }
    }
}
