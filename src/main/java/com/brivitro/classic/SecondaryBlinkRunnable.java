package com.brivitro.classic;

import android.view.View;

/**
 * Blink step: each run shows or hides timeCurrentView and flips blinkVisible, so runs
 * alternate.
 */
final class SecondaryBlinkRunnable implements Runnable {
    private final Radio116842 r__secondary;

    SecondaryBlinkRunnable(Radio116842 secondary) {
        super();
        r__secondary = secondary;
    }

    @Override
    public void run() {
        // With no view this does nothing and the flag keeps its value.
        if (r__secondary.timeCurrentView != null) {
            if (r__secondary.blinkVisible) {
                r__secondary.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                r__secondary.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            r__secondary.blinkVisible = !r__secondary.blinkVisible;
        }
    }
}
