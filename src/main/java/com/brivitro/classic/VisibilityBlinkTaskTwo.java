package com.brivitro.classic;

final class VisibilityBlinkTaskTwo implements Runnable {
    final Radio116831 radio;

    VisibilityBlinkTaskTwo(Radio116831 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean showFlag = false;
        // Each run shows or hides the view from the flag (0 visible, 4 invisible), then flips the
        // flag, so repeated runs blink.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            if (!radio.blinkVisible) {
                showFlag = true;
            }
            radio.blinkVisible = showFlag;
        }
    }
}
