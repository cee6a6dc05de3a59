/*
 * Toggles the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the view blink; it does nothing while that view is null.
 */
package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Radio116824 radio;

    BlinkRunnable3(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView == null) {
            return;
        }

        if (radio.blinkVisible) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        // The flag flips after it is applied, so a first run with blinkVisible true shows the
        // view.
        radio.blinkVisible = !radio.blinkVisible;
    }
}
