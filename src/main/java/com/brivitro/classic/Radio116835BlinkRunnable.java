/*
 * Performs one blink step of the current time view. It applies the visibility recorded in
 * blinkVisible and then flips the flag, so successive runs alternate between visible and
 * invisible. A missing view skips both steps and leaves the flag as it was.
 */
package com.brivitro.classic;

import android.view.View;

final class Radio116835BlinkRunnable implements Runnable {
    final Radio116835 radio;

    Radio116835BlinkRunnable(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
