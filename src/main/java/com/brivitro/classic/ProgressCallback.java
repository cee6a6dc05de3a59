/*
 * Each run flips the activity's elapsed-time view between visible and invisible, so calling it
 * repeatedly makes that view blink.
 */
package com.brivitro.classic;

import android.view.View;

final class ProgressCallback implements Runnable {
    final Radio116823 radio;

    ProgressCallback(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void run() {
        // With no elapsed-time view, a run changes nothing.
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.timeCurrentView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
