package com.brivitro.classic;

import android.view.View;

/**
 * Blink step: each run shows or hides blinkView and flips the flag, so runs alternate.
 */
final class PrimaryBlinkRunnable implements Runnable {
    private final Radio116841 r__primary;

    PrimaryBlinkRunnable(Radio116841 primary) {
        super();
        r__primary = primary;
    }

    @Override
    public void run() {
        // With no view this does nothing and the flag keeps its value.
        if (r__primary.blinkView != null) {
            if (r__primary.blinkVisible) {
                r__primary.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                r__primary.blinkView.setVisibility(View.INVISIBLE);
            }

            r__primary.blinkVisible = !r__primary.blinkVisible;
        }
    }
}
