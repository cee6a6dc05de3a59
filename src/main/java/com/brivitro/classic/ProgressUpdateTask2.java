/*
 * Refreshes the playback position shown on a Radio116840 from its audio service, and also moves
 * the seek bar when one exists. It reposts timeUpdater every 1000 ms only while playing, so the
 * refreshes stop once playback stops.
 */
package com.brivitro.classic;

/**
 * Runnable for updating view with new progress amount
 */
final class ProgressUpdateTask2 implements Runnable {

    final Radio116840 radio;

    ProgressUpdateTask2(Radio116840 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                final int time = this.radio.audioService.getPosition();

                // A position of -1 shows 0:00; any other position is passed to
                // TimeFormatter.format.
                if (time != -1) {
                    this.radio.seekBar.setProgress(time);

                    radio.setTimeText(TimeFormatter.format(time));
                } else {
                    this.radio.seekBar.setProgress(time);

                    radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text changes, and the repost goes through
                // timeCurrentView.
                final int time = this.radio.audioService.getPosition();

                if (time != -1) {
                    this.radio.setTimeText(TimeFormatter.format(time));
                } else {
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
                }
            }
        }
    }
}
