/*
 * Performs one blink step of the current-time view: it shows or hides the view as blinkVisible
 * says, then flips the flag so the next run does the opposite. It does nothing when the view is
 * absent.
 */
package com.brivitro.classic;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Radio116829 radio;

    ToggleVisibilityRunnable(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView == null) {
            return;
        }

        if (radio.blinkVisible) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        
        radio.blinkVisible = !radio.blinkVisible;
    }
}
