/*
 * Refreshes a Radio116823 screen's seek bar and elapsed-time text from its audio service's
 * position each run, then keeps ticking by reposting the screen's timeUpdater.
 */
package com.brivitro.classic;

final class TimeTickRunnable implements Runnable {
    final Radio116823 radio;

    TimeTickRunnable(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void run() {
        // Without an audio service it returns before reposting, so the ticks stop.
        if (radio.audioService == null) {
            return;
        }
        int positionMs = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(positionMs);
        }
        // The position -1 shows as "0:00" instead of being formatted.
        Radio116823.showTime(radio, positionMs != -1 ? Radio116823.formatTime(positionMs) : "0:00");
        // Reposts itself every 1000 ms only while playing, on the seek bar or else on the time
        // view.
        if (radio.audioService.isPlaying()) {
            if (radio.seekBar != null) {
                radio.seekBar.postDelayed(radio.timeUpdater, 1000);
            } else if (radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
            }
        }
    }
}
