/*
 * Shows or hides blinkView on each run based on radio.blinkVisible, then flips that flag, so
 * consecutive runs alternate; a null view leaves the flag unchanged.
 */
package com.brivitro.classic;

import android.view.View;

final class PrimaryBlinkRunnable implements Runnable {
    private final Radio116841 radio;

    PrimaryBlinkRunnable(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.blinkView != null) {
            if (radio.blinkVisible) {
                radio.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                radio.blinkView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
