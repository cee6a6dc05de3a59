package com.brivitro.classic;

import android.view.View;

/**
 * Blink step: each run shows or hides timeCurrentView and flips blinkVisible, so runs
 * alternate.
 */
final class SecondaryBlinkRunnable implements Runnable {
    private final Radio116842 radio;

    SecondaryBlinkRunnable(Radio116842 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no view this does nothing and the flag keeps its value.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
