/*
 * Each run shows or hides Radio116838's currentTimeView according to blinkVisible, then flips that
 * flag, so repeated runs make the view blink.
 */
package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable8 implements Runnable {

    final Radio116838 radio;

    BlinkRunnable8(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        // With no view present, the flag is not flipped either, so the phase stays where it was.
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
