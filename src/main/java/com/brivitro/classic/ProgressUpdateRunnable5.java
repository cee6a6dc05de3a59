/*
 * Repeating position ticker for Radio116838. Each run reads the service position, moves the seek
 * bar when there is one, sets the time text, and reposts progressUpdater one second later while
 * playing.
 */
package com.brivitro.classic;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio116838 radio;

    ProgressUpdateRunnable5(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        // No audio service ends the chain without a repost.
        if (this.radio.audioService == null) {
            return;
        }
        if (this.radio.seekBar != null) {
            int currentPosition = this.radio.audioService.getPosition();
            // A position of -1 puts 0:00 in the text instead of a formatted time.
            if (currentPosition != -1) {
                this.radio.seekBar.setProgress(currentPosition);
                String timeStampText = TimeFormatter.format(currentPosition);
                this.radio.setCurrentTime(timeStampText);
            } else {
                this.radio.seekBar.setProgress(currentPosition);
                this.radio.setCurrentTime("0:00");
            }
            // After playback stops nothing is reposted, so progressUpdater must be posted again to
            // restart.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
        } else {
            int currentPosition = this.radio.audioService.getPosition();
            if (currentPosition != -1) {
                String timeStampText = TimeFormatter.format(currentPosition);
                this.radio.setCurrentTime(timeStampText);
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar, currentTimeView carries the repost.
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
