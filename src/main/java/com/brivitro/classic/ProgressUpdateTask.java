/*
 * Shows the playback service's current position in the seek bar and the time text. It then posts
 * radio.timeUpdateRunnable one second later, only while the service reports playing, so updates
 * stop once playback stops. Without a seek bar only the text changes and the post goes through
 * currentTimeView; without a service nothing happens.
 */
package com.brivitro.classic;

final class ProgressUpdateTask implements Runnable {
    final Radio116830 radio;

    ProgressUpdateTask(Radio116830 radio) {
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
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000);
                }
            }
        }
    }
}
