/*
 * Refreshes a Radio116822 screen's seek bar and elapsed-time text from its audio service's
 * position each run, then keeps ticking by reposting the screen's positionTicker.
 */
package com.brivitro.classic;

final class TimeTicker implements Runnable {
    final Radio116822 activity;

    TimeTicker(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void run() {
        // Without an audio service it returns before reposting, so the ticks stop.
        if (activity.audioService == null) {
            return;
        }
        int positionMs = activity.audioService.getPosition();
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(positionMs);
        }
        // The position -1 shows as "0:00" instead of being formatted.
        Radio116822.showTime(activity, positionMs != -1 ? Radio116822.formatTime(positionMs) : "0:00");
        // Reposts itself every 1000 ms only while playing, on the seek bar or else on the time
        // view.
        if (activity.audioService.isPlaying()) {
            if (activity.seekBar != null) {
                activity.seekBar.postDelayed(activity.positionTicker, 1000);
            } else if (activity.currentTimeView != null) {
                activity.currentTimeView.postDelayed(activity.positionTicker, 1000);
            }
        }
    }
}
