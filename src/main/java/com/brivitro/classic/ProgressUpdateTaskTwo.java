/*
 * Shows the playback service's current position in the seek bar and through setTimeText. It then
 * posts radio.positionUpdater one second later, only while the service reports playing, so updates
 * stop once playback stops. Without a seek bar only the text changes and the post goes through
 * timeCurrentView; without a service nothing happens.
 */
package com.brivitro.classic;

final class ProgressUpdateTaskTwo implements Runnable {
    final Radio116831 radio;

    ProgressUpdateTaskTwo(Radio116831 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means there is none, and the text shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
