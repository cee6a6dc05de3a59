package com.brivitro.classic;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view
 */
final class CursorBlinkTask implements Runnable {

    final Radio116840 radio;

    CursorBlinkTask(Radio116840 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Does nothing while timeCurrentView is null; otherwise each run shows or hides it by
        // blinkVisible and flips that flag, so repeated runs make it blink.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
